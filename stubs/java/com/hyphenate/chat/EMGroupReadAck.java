// Stand-in for the Hyphenate SDK's group read receipt. The in-memory chat has no groups, so none
// is ever made; the type exists for EMMessageListener.onGroupMessageRead.
package com.hyphenate.chat;

public class EMGroupReadAck {
}
