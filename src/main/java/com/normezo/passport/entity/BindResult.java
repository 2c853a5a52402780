package com.normezo.passport.entity;

/**
 * The ID server's reply to a bind request.
 */
public class BindResult extends Entity {
}
