package org.linphone.core;

/**
 * Stand-in for the SIP phone SDK: the presence status the core publishes for the user.
 * Only Online is set by the app.
 */
public enum ConsolidatedPresence {
    Online
}
