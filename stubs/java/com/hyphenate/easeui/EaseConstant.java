// Stand-in for EaseUI's constants (superclass of the app's easeui Constant): the argument keys of
// a chat screen, as the app's ChatUtils passes them ("chatType" 1, "userId").
package com.hyphenate.easeui;

public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final int CHATTYPE_SINGLE = 1;
}
