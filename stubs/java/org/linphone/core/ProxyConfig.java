package org.linphone.core;

/**
 * Stand-in for the SIP phone SDK: a SIP account (identity, server, transport, password,
 * registration settings), kept in memory. done() commits it; there is no registrar to answer, so
 * a committed account with a user and a domain counts as registered.
 */
public class ProxyConfig {

    private final Address mIdentity;
    private final String mPassword;
    private final TransportType mTransport;
    private String mDialPrefix;
    private int mExpires = 3600;
    private boolean mPushNotificationAllowed;
    private boolean mRegistered;

    ProxyConfig(Address identity, String password, TransportType transport) {
        mIdentity = identity;
        mPassword = password;
        mTransport = transport;
    }

    public void setPushNotificationAllowed(boolean allowed) {
        mPushNotificationAllowed = allowed;
    }

    public void setDialPrefix(String prefix) {
        mDialPrefix = prefix;
    }

    /** 注册有效期（秒）。 */
    public void setExpires(int expires) {
        mExpires = expires;
    }

    /** Commits the settings and registers the account. */
    public void done() {
        mRegistered = mIdentity.getUsername() != null && !mIdentity.getUsername().isEmpty()
                && mIdentity.getDomain() != null && !mIdentity.getDomain().isEmpty();
    }

    Address getIdentity() {
        return mIdentity;
    }

    boolean isRegistered() {
        return mRegistered;
    }
}
