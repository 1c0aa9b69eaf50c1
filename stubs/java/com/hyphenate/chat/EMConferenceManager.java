// Stand-in for the Hyphenate conference (live stream) manager. No RTC server or camera can be had
// here: joining and publishing answer at once with new ids, and the camera, transfer and surface
// calls only record state. Nothing is streamed.
package com.hyphenate.chat;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMConferenceManager {
    private static final int ERROR_NOT_IN_CONFERENCE = 802;
    private static final int ERROR_NETWORK = 2;

    /** Tests play a lost network: the next join, or the next publish, answers an error. */
    public volatile boolean failNextJoin;
    public volatile boolean failNextPublish;

    private final List<EMConferenceListener> listeners = new CopyOnWriteArrayList<>();
    private EMConference conference;
    private String publishedStreamId;
    private boolean frontCamera = true;
    private boolean videoTransferOpen;
    private boolean voiceTransferOpen;
    private EMCallSurfaceView localSurfaceView;

    EMConferenceManager() {
    }

    public void addConferenceListener(EMConferenceListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConferenceListener(EMConferenceListener listener) {
        listeners.remove(listener);
    }

    /** Joins a new conference with a fresh id; the three options of the real service are ignored. */
    public void createAndJoinConference(EMConferenceType type, String password, boolean option1,
                                        boolean option2, boolean option3,
                                        EMValueCallBack<EMConference> callBack) {
        if (failNextJoin) {
            failNextJoin = false;
            callBack.onError(ERROR_NETWORK, "network unreachable");
            return;
        }
        EMConference joined;
        synchronized (this) {
            conference = new EMConference(UUID.randomUUID().toString(), password);
            publishedStreamId = null;
            videoTransferOpen = true;
            voiceTransferOpen = true;
            joined = conference;
        }
        // The answer comes on the caller's thread before this returns; the SDK answers
        // asynchronously.
        callBack.onSuccess(joined);
    }

    /** Answers a new stream id while in a conference. */
    public void publish(EMStreamParam param, EMValueCallBack<String> callBack) {
        if (failNextPublish) {
            failNextPublish = false;
            callBack.onError(ERROR_NETWORK, "network unreachable");
            return;
        }
        String streamId;
        synchronized (this) {
            if (conference == null) {
                streamId = null;
            } else {
                publishedStreamId = UUID.randomUUID().toString();
                streamId = publishedStreamId;
            }
        }
        if (streamId == null) {
            callBack.onError(ERROR_NOT_IN_CONFERENCE, "not in a conference");
        } else {
            callBack.onSuccess(streamId);
        }
    }

    /** Always succeeds, with the id of the conference left (null when none was joined). */
    public void exitConference(EMValueCallBack<Object> callBack) {
        String conferenceId;
        synchronized (this) {
            conferenceId = conference == null ? null : conference.getConferenceId();
            conference = null;
            publishedStreamId = null;
            localSurfaceView = null;
        }
        callBack.onSuccess(conferenceId);
    }

    public synchronized void switchCamera() {
        frontCamera = !frontCamera;
    }

    public synchronized void openVideoTransfer() {
        videoTransferOpen = true;
    }

    public synchronized void closeVideoTransfer() {
        videoTransferOpen = false;
    }

    public synchronized void openVoiceTransfer() {
        voiceTransferOpen = true;
    }

    public synchronized void closeVoiceTransfer() {
        voiceTransferOpen = false;
    }

    public synchronized void setLocalSurfaceView(EMCallSurfaceView view) {
        localSurfaceView = view;
    }

    public synchronized void updateLocalSurfaceView(EMCallSurfaceView view) {
        localSurfaceView = view;
    }

    public enum EMConferenceType {
        LiveStream
    }

    /** A member's role in a conference; the stand-in gives none. */
    public enum EMConferenceRole {
    }
}
