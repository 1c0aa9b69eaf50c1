/*
 * Key names for preferences and message data; USER_ID is where init saves the user id.
 */
package com.hyphenate.easeui;

public class AppConfig {
    public static final String USER_HEAD_IMG = "userAvatar";
    public static final String CONTRACT_ID = "contractId";
    public static final String NICK_NAME = "nickName";
    public static final String USER_ID = "userId";

}
