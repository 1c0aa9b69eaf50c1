// Stand-in for the Hyphenate conference member. The stand-in conference has no other members, so
// none is ever made; the type exists for EMConferenceListener.
package com.hyphenate.chat;

public class EMConferenceMember {
}
