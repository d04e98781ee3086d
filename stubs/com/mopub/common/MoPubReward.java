/*
 * Plain stand-in for the MoPub ad service's reward.
 */
package com.mopub.common;

/**
 * Unlike MoPub's reward, this carries no label.
 */
public class MoPubReward
{
    private final boolean successful;
    private final int amount;

    public MoPubReward(boolean successful, int amount)
    {
        this.successful = successful;
        this.amount = amount;
    }

    public boolean isSuccessful()
    {
        return successful;
    }

    public int getAmount()
    {
        return amount;
    }
}
