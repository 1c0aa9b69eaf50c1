/*
 * Adds the attribute keys used to read sender nickname and avatar from incoming messages.
 */
package com.hyphenate.easeui;

public class Constant extends EaseConstant {
    public static final String CONTRACT_ID = "sendContractId";
    public static final String USER_NAME = "username";
    public static final String HEAD_IMAGE_URL = "headImageUrl";
}
