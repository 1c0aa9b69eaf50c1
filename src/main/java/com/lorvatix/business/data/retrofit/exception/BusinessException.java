/*
 * Runtime exception that carries a numeric code with its message; the message-only constructor
 * sets the code to -1.
 */
package com.lorvatix.business.data.retrofit.exception;

public class BusinessException extends RuntimeException {
    public int code;

    public BusinessException(String message){
        this(-1,message);
    }

    public BusinessException(int code, String message){
        super(message);
        this.code=code;
    }
}
