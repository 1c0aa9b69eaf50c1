// Stand-in for the Hyphenate conference: the id and password of a conference joined through the
// stand-in conference manager (no RTC server here).
package com.hyphenate.chat;

public class EMConference {
    private final String conferenceId;
    private final String password;

    EMConference(String conferenceId, String password) {
        this.conferenceId = conferenceId;
        this.password = password;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public String getPassword() {
        return password;
    }
}
