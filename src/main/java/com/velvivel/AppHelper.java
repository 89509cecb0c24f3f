package com.velvivel;

/** AdManager under the name PhotoFrameEditActivity uses: getInstance, getBannerView, hideKeyboard, showKeyboard and hasPermissions are AdManager's. */
public class AppHelper extends AdManager
{
}
