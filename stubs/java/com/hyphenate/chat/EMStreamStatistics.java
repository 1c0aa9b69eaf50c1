// Stand-in for the Hyphenate stream statistics. Nothing is streamed here, so none is ever made;
// the type exists for EMConferenceListener.
package com.hyphenate.chat;

public class EMStreamStatistics {
}
