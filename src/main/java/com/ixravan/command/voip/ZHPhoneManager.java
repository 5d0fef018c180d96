/*
 * Created by ZHPhoneContext.start with that context's core listener. The constructor builds a
 * linphone Core from the Factory, registers the listener, and creates the account creator,
 * CallManager and AndroidAudioManager. The static getters reach the current instance through
 * ZHPhoneContext. They return null when no context is ready or it hasn't been started, so callers
 * such as CallManager must null-check. destroy terminates all calls and drops the Core reference,
 * after which changeStatusToOnline does nothing.
 */
package com.ixravan.command.voip;

import android.content.Context;
import android.util.Log;

import com.ixravan.command.voip.call.AndroidAudioManager;
import com.ixravan.command.voip.call.CallManager;

import org.linphone.core.AccountCreator;
import org.linphone.core.ConsolidatedPresence;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Factory;

/**
 * @brief 持有 SIP 核心、账号创建器、通话管理和音频管理；由 ZHPhoneContext.start() 创建。
 */
public class ZHPhoneManager {
    private static final String TAG = "ZHPhoneManager";

    private Core mCore;
    private final AccountCreator mAccountCreator;
    private final CallManager mCallManager;
    private final AndroidAudioManager mAudioManager;

    ZHPhoneManager(Context context, CoreListenerStub listener) {
        mCore = Factory.instance().createCore();
        // The listener is added right after the Core is created, so call-state changes from then
        // on reach ZHPhoneContext.
        mCore.addListener(listener);
        mAccountCreator = mCore.createAccountCreator();
        mCallManager = new CallManager();
        mAudioManager = new AndroidAudioManager(context);
        Log.i(TAG, "SIP core created");
    }

    /** @return 当前的管理器，话机上下文未启动时为 null */
    public static ZHPhoneManager getInstance() {
        // Checking isReady first avoids the exception instance() throws when no context exists.
        return ZHPhoneContext.isReady() ? ZHPhoneContext.instance().getPhoneManager() : null;
    }

    /** @return SIP 核心，未启动时为 null */
    public static Core getCore() {
        ZHPhoneManager manager = getInstance();
        return manager == null ? null : manager.mCore;
    }

    public static CallManager getCallManager() {
        ZHPhoneManager manager = getInstance();
        return manager == null ? null : manager.mCallManager;
    }

    public static AndroidAudioManager getAudioManager() {
        ZHPhoneManager manager = getInstance();
        return manager == null ? null : manager.mAudioManager;
    }

    public AccountCreator getAccountCreator() {
        return mAccountCreator;
    }

    /** 将在线状态设为在线。 */
    public void changeStatusToOnline() {
        if (mCore != null) {
            mCore.setConsolidatedPresence(ConsolidatedPresence.Online);
        }
    }

    void destroy() {
        if (mCore != null) {
            mCore.terminateAllCalls();
            // With mCore null, a second destroy and any later changeStatusToOnline are no-ops.
            mCore = null;
        }
    }
}
