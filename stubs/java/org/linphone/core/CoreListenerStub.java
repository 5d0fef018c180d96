package org.linphone.core;

/**
 * Stand-in for the SIP phone SDK: a core listener whose callbacks do nothing until overridden.
 * The core calls it on the main thread.
 */
public class CoreListenerStub {

    /**
     * A call of the core changed state.
     *
     * @param message a short reason, as the stand-in gives it
     */
    public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
    }
}
