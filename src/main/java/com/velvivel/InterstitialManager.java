package com.velvivel;

/** AdManager under the name PhotoFrameEditActivity uses for its interstitial: showAd is AdManager's. */
public class InterstitialManager extends AdManager
{
    /**
     * Declares nothing of its own. Implementing it means implementing AdManager.AdCallback.
     */
    public interface OnAdClosedListener extends AdManager.AdCallback
    {
    }
}
