/*
 * Plain stand-in for the MoPub ad service's error codes that the bridge converts.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode
{
    INTERNAL_ERROR,
    NO_CONNECTION,
    NO_FILL,
    NETWORK_NO_FILL,
    CANCELLED,
    UNSPECIFIED
}
