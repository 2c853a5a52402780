package com.normezo.passport.entity;

/**
 * The user service's reply to the SMS check of a phone number.
 */
public class Message {
}
