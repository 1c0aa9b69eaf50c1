/*
 * Wraps a typed data payload with an integer code and a message.
 */
package com.lorvatix.business.protocol;

public class BaseProtocol<T> {
    public int code;
    public String message;
    public T data;
}
