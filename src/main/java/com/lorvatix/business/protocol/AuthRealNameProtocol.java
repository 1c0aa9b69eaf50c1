package com.lorvatix.business.protocol;

/**
 * The answer of a real-name check: whether the name and ID number match, and why not.
 */
public class AuthRealNameProtocol {
    public boolean status;
    public String msg;

    public boolean isStatus() {
        return status;
    }
}
