package com.normezo.passport.entity;

/**
 * The account's profile as the user service returns it.
 */
public class Profile {
}
