/*
 * Plain stand-in for the Chartboost ad service's delegate: the callbacks the bridge overrides.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate
{
    public void didCacheInterstitial(String location)
    {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
    {
    }

    public void didCacheMoreApps(String location)
    {
    }

    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
    {
    }

    public void didCacheRewardedVideo(String location)
    {
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
    {
    }

    public void didCompleteRewardedVideo(String location, int reward)
    {
    }
}
