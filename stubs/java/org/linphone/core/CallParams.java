package org.linphone.core;

/**
 * Stand-in for the SIP phone SDK: the parameters of a call, here only whether it carries video.
 */
public class CallParams {

    private boolean mVideoEnabled;

    CallParams(boolean videoEnabled) {
        mVideoEnabled = videoEnabled;
    }

    public void enableVideo(boolean enabled) {
        mVideoEnabled = enabled;
    }

    public boolean videoEnabled() {
        return mVideoEnabled;
    }
}
