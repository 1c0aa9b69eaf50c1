// Stand-in for Getui's command result message. The stand-in sends no commands, so it carries nothing.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
