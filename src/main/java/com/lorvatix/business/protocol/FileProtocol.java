package com.lorvatix.business.protocol;

/**
 * An uploaded file: its attachment id, and its URL in msg.
 */
public class FileProtocol {
    public String attachmentId;
    public String msg;
}
