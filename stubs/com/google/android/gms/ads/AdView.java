package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

// Stand-in for Google Mobile Ads' banner view (ad service, not available here): an empty view, as a layout inflates it.
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    /**
     * Ad size and unit attributes are ignored here; it never loads.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
