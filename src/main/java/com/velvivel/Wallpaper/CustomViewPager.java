package com.velvivel.Wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose page changes can fade: a page fades out by the fade factor for each page width
 * it is scrolled away from the centre.
 */
public class CustomViewPager extends ViewPager {

    private boolean animationEnabled = true;
    private boolean fadeEnabled = false;
    private float fadeFactor = 0.5f;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing false keeps the normal drawing order of pages.
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Alpha is set to 1 when fading is off, so pages faded earlier become opaque
                // again.
                float alpha = 1f;
                if (animationEnabled && fadeEnabled) {
                    // With factor 0.5, a page one width away is at 0.5 and two widths away at 0.
                    // The max stops factors above 1 from going negative.
                    alpha = Math.max(0f, 1f - Math.abs(position) * fadeFactor);
                }
                page.setAlpha(alpha);
            }
        });
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setFadeFactor(float fadeFactor) {
        this.fadeFactor = fadeFactor;
    }
}
