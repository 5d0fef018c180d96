package org.linphone.core;

/**
 * Stand-in for the SIP phone SDK: plays the remote side (the other phone and the SIP server),
 * which the stand-in does not have. For tests and tries only; the app never calls it.
 * <ul>
 * <li>{@link #callIn(Core, String)}: a number calls the core (IncomingReceived);</li>
 * <li>{@link #answer(Call)} / {@link #hangUp(Call)}: the far end answers or ends a call;</li>
 * <li>{@link #receivedDtmfs(Call)}: the DTMF digits the far end heard on a call;</li>
 * <li>{@link #registeredAccount(Core)}: the account the server sees registered.</li>
 * </ul>
 * Call from the main thread; the core reports the state changes on the main looper.
 */
public final class FarEnd {

    private FarEnd() {
    }

    /** The number calls the core's user: the core reports IncomingReceived. */
    public static Call callIn(Core core, String number) {
        return core.receiveCall(core.interpretUrl(number));
    }

    /** The far end answers a call it is being offered: Connected, then StreamsRunning. */
    public static void answer(Call call) {
        if (call.getState() != Call.State.OutgoingInit && call.getState() != Call.State.OutgoingProgress) {
            return;
        }
        call.setState(Call.State.Connected, "Connected");
        call.setState(Call.State.StreamsRunning, "Streams running");
    }

    /** The far end hangs up: End, then Released. Nothing happens for a call already ended. */
    public static void hangUp(Call call) {
        if (call.isEnded()) {
            return;
        }
        call.setState(Call.State.End, "Call terminated by remote");
        call.setState(Call.State.Released, "Call released");
    }

    /** @return the DTMF digits the far end received on this call, in order */
    public static String receivedDtmfs(Call call) {
        return call.getSentDtmfs();
    }

    /** @return "user@domain" of the core's default account if it is registered, otherwise null */
    public static String registeredAccount(Core core) {
        ProxyConfig proxyConfig = core.getDefaultProxyConfig();
        if (proxyConfig == null || !proxyConfig.isRegistered() || !core.isNetworkReachable()) {
            return null;
        }
        Address identity = proxyConfig.getIdentity();
        return identity.getUsername() + "@" + identity.getDomain();
    }
}
