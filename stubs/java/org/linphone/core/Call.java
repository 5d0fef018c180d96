package org.linphone.core;

import android.os.SystemClock;
import android.util.Log;

/**
 * Stand-in for the SIP phone SDK: one call of a Core. No media flows; the call only moves through
 * its states, which take effect at once and are reported to the core's listeners on the main
 * thread. The remote side of the call is played by {@link FarEnd}.
 */
public class Call {

    private static final String TAG = "Call";

    /** The states a call goes through. */
    public enum State {
        IncomingReceived,
        OutgoingInit,
        OutgoingProgress,
        Connected,
        StreamsRunning,
        Updating,
        UpdatedByRemote,
        Error,
        End,
        Released
    }

    private final Core mCore;
    private final Address mRemoteAddress;
    private CallParams mParams;
    private State mState;
    private long mConnectedAt = -1;
    private long mEndedAt = -1;
    private final StringBuilder mSentDtmfs = new StringBuilder();

    Call(Core core, Address remoteAddress, CallParams params) {
        mCore = core;
        mRemoteAddress = remoteAddress;
        mParams = params;
    }

    public Address getRemoteAddress() {
        return mRemoteAddress;
    }

    public State getState() {
        return mState;
    }

    public CallParams getCurrentParams() {
        return mParams;
    }

    /** @return seconds since the call was connected, 0 before that; it stops growing at the end. */
    public int getDuration() {
        if (mConnectedAt < 0) {
            return 0;
        }
        long end = mEndedAt >= 0 ? mEndedAt : SystemClock.elapsedRealtime();
        return (int) ((end - mConnectedAt) / 1000);
    }

    /** Sends one DTMF digit to the far end; ignored unless the call is connected. */
    public void sendDtmf(char dtmf) {
        if (!isConnected()) {
            Log.w(TAG, "sendDtmf: call is not connected, state=" + mState);
            return;
        }
        mSentDtmfs.append(dtmf);
    }

    /** Answers an incoming call: Connected, then StreamsRunning. */
    public void acceptWithParams(CallParams params) {
        if (mState != State.IncomingReceived) {
            Log.w(TAG, "acceptWithParams: not an incoming call waiting, state=" + mState);
            return;
        }
        mParams = params;
        setState(State.Connected, "Connected");
        setState(State.StreamsRunning, "Streams running");
    }

    /** Ends the call: End, then Released. Ignored for a call already ended. */
    public void terminate() {
        if (isEnded()) {
            Log.w(TAG, "terminate: call already ended, state=" + mState);
            return;
        }
        setState(State.End, "Call terminated");
        setState(State.Released, "Call released");
    }

    /** Re-offers the running call with new parameters: Updating, then StreamsRunning. */
    public void update(CallParams params) {
        if (mState != State.StreamsRunning) {
            Log.w(TAG, "update: streams not running, state=" + mState);
            return;
        }
        setState(State.Updating, "Updating call");
        mParams = params;
        setState(State.StreamsRunning, "Streams running");
    }

    /** Answers the far end's re-offer (UpdatedByRemote) with these parameters. */
    public void acceptUpdate(CallParams params) {
        if (mState != State.UpdatedByRemote) {
            Log.w(TAG, "acceptUpdate: no update from remote, state=" + mState);
            return;
        }
        mParams = params;
        setState(State.StreamsRunning, "Streams running");
    }

    void setState(State state, String message) {
        mState = state;
        if (state == State.Connected) {
            mConnectedAt = SystemClock.elapsedRealtime();
        } else if (isEnded() && mEndedAt < 0) {
            mEndedAt = SystemClock.elapsedRealtime();
        }
        mCore.onCallStateChanged(this, state, message);
    }

    boolean isEnded() {
        return mState == State.End || mState == State.Error || mState == State.Released;
    }

    boolean isConnected() {
        return mConnectedAt >= 0 && !isEnded();
    }

    String getSentDtmfs() {
        return mSentDtmfs.toString();
    }
}
