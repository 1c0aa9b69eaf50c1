// Stand-in for the Hyphenate conference stream. The stand-in conference reports no streams; the
// type exists for EMConferenceListener and names the stream type of EMStreamParam.
package com.hyphenate.chat;

public class EMConferenceStream {

    public enum StreamType {
        NORMAL
    }
}
