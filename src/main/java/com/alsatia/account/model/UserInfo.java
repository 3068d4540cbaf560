package com.alsatia.account.model;

/**
 * The account's profile: its nickname and avatar.
 */
public class UserInfo {
    private String userName;
    private String avatar;

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }
}
