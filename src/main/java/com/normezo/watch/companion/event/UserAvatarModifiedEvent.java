package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the user's avatar changed (a new picture, or a gender change that changes
 * the default avatar), so that screens showing it load it again.
 */
public class UserAvatarModifiedEvent {
}
