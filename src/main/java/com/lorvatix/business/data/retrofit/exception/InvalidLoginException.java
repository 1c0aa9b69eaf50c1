/*
 * Unchecked exception that carries only a message and has no code field.
 */
package com.lorvatix.business.data.retrofit.exception;

public class InvalidLoginException extends RuntimeException {

    public InvalidLoginException(String message) {
        super(message);
    }

}
