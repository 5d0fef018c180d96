/*
 * Holds no state. Each operation looks up the current Core through ZHPhoneManager and returns when
 * there is none, and the call-level operations check the current call's state first. Video is
 * asked for only when ZHPhonePreferences has video enabled together with the switch for that
 * direction: shouldInitiateVideoCall for dialing and shouldAutomaticallyAcceptVideoRequests for
 * answering. addVideo needs only video enabled. Failures are logged, never thrown.
 */
package com.ixravan.command.voip.call;

import android.util.Log;

import com.ixravan.command.voip.ZHPhoneManager;
import com.ixravan.command.voip.ZHPhonePreferences;

import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;

/**
 * @brief 通话操作：拨号、接听、挂断、开视频、回应对方的视频请求。无核心或无通话时什么都不做。
 */
public class CallManager {
    private static final String TAG = "CallManager";

    /**
     * 拨打电话。
     *
     * @param to          号码
     * @param displayName 显示名
     */
    public void newOutgoingCall(String to, String displayName) {
        Core core = ZHPhoneManager.getCore();
        if (core == null) {
            Log.e(TAG, "newOutgoingCall: core is null");
            return;
        }
        // A null result means the text could not be turned into an address.
        Address address = core.interpretUrl(to);
        if (address == null) {
            Log.e(TAG, "newOutgoingCall: bad number " + to);
            return;
        }
        address.setDisplayName(displayName);

        ZHPhonePreferences prefs = ZHPhonePreferences.instance();
        // Passing null asks for parameters for a new call rather than ones derived from an
        // existing call.
        CallParams params = core.createCallParams(null);
        // Example: video enabled but initiate-video off gives an audio-only call.
        params.enableVideo(prefs.isVideoEnabled() && prefs.shouldInitiateVideoCall());
        // A null return means no call was created; progress of a created call arrives through
        // ZHPhoneContext's core listener.
        if (core.inviteAddressWithParams(address, params) == null) {
            Log.e(TAG, "newOutgoingCall: call to " + to + " failed");
        }
    }

    /** 接听来电；通话为空或不是待接听的来电时忽略。 */
    public void acceptCall(Call call) {
        Core core = ZHPhoneManager.getCore();
        // Only a call still in IncomingReceived is accepted, so a second tap on an already
        // answered call is ignored.
        if (core == null || call == null || call.getState() != Call.State.IncomingReceived) {
            Log.w(TAG, "acceptCall: no incoming call to accept");
            return;
        }
        ZHPhonePreferences prefs = ZHPhonePreferences.instance();
        CallParams params = core.createCallParams(call);
        // Parameters are derived from the incoming call, and video is on only when both switches
        // allow it.
        params.enableVideo(prefs.isVideoEnabled() && prefs.shouldAutomaticallyAcceptVideoRequests());
        call.acceptWithParams(params);
    }

    /** 挂断当前通话；没有当前通话时挂断全部。 */
    public void terminateCurrentCallOrConferenceOrAll() {
        Core core = ZHPhoneManager.getCore();
        if (core == null) {
            return;
        }
        Call call = core.getCurrentCall();
        // When no call is current, every call is terminated instead.
        if (call != null) {
            call.terminate();
        } else {
            core.terminateAllCalls();
        }
    }

    /** 为通话中的当前通话开启视频（重新协商）；已有视频或未开启视频设置时不做。 */
    public void addVideo() {
        Core core = ZHPhoneManager.getCore();
        if (core == null) {
            return;
        }
        Call call = core.getCurrentCall();
        // Requires an established call with streams running. It does nothing if video is already
        // on or the video switch is off.
        if (call == null || call.getState() != Call.State.StreamsRunning
                || call.getCurrentParams().videoEnabled()
                || !ZHPhonePreferences.instance().isVideoEnabled()) {
            return;
        }
        CallParams params = core.createCallParams(call);
        params.enableVideo(true);
        // update() starts a renegotiation; its outcome arrives later as call-state changes.
        call.update(params);
    }

    /**
     * 回应对方的重新协商（如请求开视频）。
     *
     * @param accept 是否接受视频
     */
    public void acceptCallUpdate(boolean accept) {
        Core core = ZHPhoneManager.getCore();
        if (core == null) {
            return;
        }
        Call call = core.getCurrentCall();
        // Acts only while the remote side's update is pending. accept=false answers with video
        // off, so the call stays audio-only.
        if (call == null || call.getState() != Call.State.UpdatedByRemote) {
            return;
        }
        CallParams params = core.createCallParams(call);
        params.enableVideo(accept);
        call.acceptUpdate(params);
    }
}
