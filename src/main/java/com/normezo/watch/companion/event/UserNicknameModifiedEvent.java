package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the user saved a new nickname.
 */
public class UserNicknameModifiedEvent {
    private final String newName;

    public UserNicknameModifiedEvent(String newName) {
        this.newName = newName;
    }

    public String getNewName() {
        return newName;
    }
}
