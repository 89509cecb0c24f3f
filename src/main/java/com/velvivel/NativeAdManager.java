package com.velvivel;

/** AdManager2 under the name HomeActivity uses: getInstance and loadNativeAd are AdManager2's. */
public class NativeAdManager extends AdManager2
{
}
