package org.linphone.core;

/**
 * Stand-in for the SIP phone SDK: the SIP transport an account uses. Only UDP is used here.
 */
public enum TransportType {
    Udp
}
