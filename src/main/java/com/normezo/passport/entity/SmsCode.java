package com.normezo.passport.entity;

/**
 * The user service's reply to a verified SMS code.
 */
public class SmsCode {
}
