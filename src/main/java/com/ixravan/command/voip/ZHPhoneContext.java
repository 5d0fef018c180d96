/*
 * The constructor registers itself as the static instance and hands the Context to
 * ZHPhonePreferences. start() then creates the ZHPhoneManager once, passing mCoreListener so the
 * core's call-state changes arrive here. The listener maps linphone call states onto four
 * CallStatusListener callbacks and keeps one bit per event per Call in mReported, so repeated
 * states fire a callback once; a Call's entry is dropped on Released. destroy tears down the
 * manager and clears the listener and the map. It clears the static instance only if it still
 * points here, which also silences this object's core listener.
 */
package com.ixravan.command.voip;

import android.content.Context;
import android.util.Log;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief 话机上下文：持有 ZHPhoneManager（SIP 核心），并把核心的通话状态转成 CallStatusListener 的四个回调，
 * 每通电话每个回调只调用一次，都在主线程。构造即成为单例，destroy() 后清空，以便再次登录时重新创建。
 */
public class ZHPhoneContext {
    private static final String TAG = "ZHPhoneContext";

    /**
     * Separate bits, so all events already reported for one call fit in a single Integer in
     * mReported.
     */
    private static final int REPORTED_INCOMING = 1;
    private static final int REPORTED_OUTGOING = 1 << 1;
    private static final int REPORTED_STARTED = 1 << 2;
    private static final int REPORTED_END = 1 << 3;

    private static ZHPhoneContext sInstance;

    private Context mContext;
    private ZHPhoneManager mPhoneManager;
    private CallStatusListener mCallStatusListener;
    /** 每通电话已回调过的事件。 */
    private final Map<Call, Integer> mReported = new HashMap<>();

    private final CoreListenerStub mCoreListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            // 已销毁的上下文不再回调
            if (sInstance != ZHPhoneContext.this) {
                return;
            }
            Log.i(TAG, "onCallStateChanged: " + state + ", " + message);
            switch (state) {
                case IncomingReceived:
                    // markReported runs first, so the event is recorded even with no listener set;
                    // a listener set later won't get that event for this call.
                    if (markReported(call, REPORTED_INCOMING) && mCallStatusListener != null) {
                        mCallStatusListener.onIncomingReceived(call);
                    }
                    break;
                case OutgoingInit:
                // Both outgoing states share one bit, so whichever arrives first triggers
                // onOutgoingStarted and the other is ignored.
                case OutgoingProgress:
                    if (markReported(call, REPORTED_OUTGOING) && mCallStatusListener != null) {
                        mCallStatusListener.onOutgoingStarted(call);
                    }
                    break;
                case Connected:
                    if (markReported(call, REPORTED_STARTED) && mCallStatusListener != null) {
                        mCallStatusListener.onCallStarted(call);
                    }
                    break;
                case End:
                case Error:
                case Released:
                    // End, Error and Released share REPORTED_END; for example End followed by
                    // Released calls onCallEnd only once.
                    if (markReported(call, REPORTED_END) && mCallStatusListener != null) {
                        mCallStatusListener.onCallEnd(call);
                    }
                    if (state == Call.State.Released) {
                        // The entry is removed only on Released, so the END bit still blocks a
                        // second onCallEnd while End or Error comes before it.
                        mReported.remove(call);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public ZHPhoneContext(Context context) {
        mContext = context;
        ZHPhonePreferences.instance().setContext(context);
        // The last constructed context wins; an earlier one is no longer the instance, and its
        // core listener returns early.
        sInstance = this;
    }

    public static boolean isReady() {
        return sInstance != null;
    }

    public static ZHPhoneContext instance() {
        if (sInstance == null) {
            // Throws until a context is constructed, and again after destroy; isReady answers the
            // same question without throwing.
            throw new RuntimeException("ZHPhoneContext not instantiated yet");
        }
        return sInstance;
    }

    /**
     * 同步创建 SIP 核心。
     *
     * @param isPush 是否由推送启动
     */
    public void start(boolean isPush) {
        Log.i(TAG, "start: isPush=" + isPush);
        // Repeated calls reuse the existing manager; isPush is only logged.
        if (mPhoneManager == null) {
            mPhoneManager = new ZHPhoneManager(mContext, mCoreListener);
        }
    }

    public void updateContext(Context context) {
        // Only a manager created after this call gets the new Context; ZHPhonePreferences keeps
        // the one from the constructor.
        mContext = context;
    }

    /** 挂断所有通话，释放核心并清空单例。 */
    public void destroy() {
        Log.i(TAG, "destroy");
        if (mPhoneManager != null) {
            mPhoneManager.destroy();
            mPhoneManager = null;
        }
        mCallStatusListener = null;
        mReported.clear();
        // Guarded so that destroying an older context doesn't clear a newer instance.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    public void setCallStatusListener(CallStatusListener listener) {
        mCallStatusListener = listener;
    }

    /**
     * Package-private; ZHPhoneManager's static getters reach the manager through this.
     */
    ZHPhoneManager getPhoneManager() {
        return mPhoneManager;
    }

    /** @return 该事件此前未回调过时为 true，并记下它 */
    private boolean markReported(Call call, int event) {
        // Example: a new call has no entry, so flags 0; marking OUTGOING (2) stores 2 and returns
        // true. OutgoingProgress then finds 2 & 2 != 0 and returns false. Connected finds 2 & 4 ==
        // 0 and stores 6.
        Integer reported = mReported.get(call);
        int flags = reported == null ? 0 : reported;
        if ((flags & event) != 0) {
            return false;
        }
        mReported.put(call, flags | event);
        return true;
    }

    /**
     * 通话状态监听，回调都在主线程。
     */
    public interface CallStatusListener {
        /** 来电 */
        void onIncomingReceived(Call call);

        /** 去电已发出 */
        void onOutgoingStarted(Call call);

        /** 通话已接通 */
        void onCallStarted(Call call);

        /** 通话结束 */
        void onCallEnd(Call call);
    }
}
