/*
 * Holds a user name, a uuId and a password as public strings, with a readable text form.
 */
package com.lorvatix.business.protocol;

public class EaseMobDtoProtocol {

    public String userName;

    public String uuId;

    public String password;

    @Override
    public String toString() {
        // A null field prints as null inside its quotes, and the password appears in the text as
        // stored.
        return "EaseMobDtoBean{" +
                "userName='" + userName + '\'' +
                ", uuId='" + uuId + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

}
