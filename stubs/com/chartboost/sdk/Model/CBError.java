/*
 * Plain stand-in for the Chartboost ad service's error type: the impression errors the bridge
 * converts.
 */
package com.chartboost.sdk.Model;

public class CBError
{
    public enum CBImpressionError
    {
        INTERNAL,
        NETWORK_FAILURE,
        INTERNET_UNAVAILABLE,
        TOO_MANY_CONNECTIONS,
        NO_AD_FOUND,
        USER_CANCELLATION
    }
}
