package com.normezo.passport.entity;

/**
 * A third-party account bound to the account; also the ID server's reply to an unbind.
 */
public class BindAccount extends Entity {
}
