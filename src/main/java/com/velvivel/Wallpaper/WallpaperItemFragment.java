/*
 * Shows one wallpaper full size as a pager page. The layout's ad areas are hidden and the card is
 * shown. The picture is loaded by Picasso from the item's URL, or left blank when that URL is
 * empty. The only state kept is the wallpaper item set by the factory.
 */
package com.velvivel.Wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.lymaker.velvivel.R;
import com.squareup.picasso.Picasso;

public final class WallpaperItemFragment extends Fragment {

    private WallpaperItem wallpaper;
    ImageView image;
    FrameLayout adPlaceholder;
    RelativeLayout card;
    private LinearLayout adContainer;


    public static WallpaperItemFragment newInstance(WallpaperItem wallpaper, Context context, FragmentCallback callback, int index, boolean animationEnabled) {

        WallpaperItemFragment fragment = new WallpaperItemFragment();
        fragment.wallpaper = wallpaper;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the directly assigned wallpaper field across configuration
        // changes. Without this, a recreated fragment would have a null wallpaper.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup retView = (ViewGroup) inflater.inflate(R.layout.v_item, container, false);
        image = retView.findViewById(R.id.Img);
        adPlaceholder = retView.findViewById(R.id.fl_adplaceholder);
        card = retView.findViewById(R.id.card);
        adContainer = retView.findViewById(R.id.native_ad_container);
        adPlaceholder.setVisibility(View.GONE);
        card.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.GONE);
        // If the wallpaper field is null, the exception thrown here is only logged, and the page
        // stays blank.
        try {
            // An empty URL clears the image instead of reaching Picasso, which rejects an empty
            // path.
            if (wallpaper.getImageUrl().equals("")) {
                image.setImageResource(0);
                image.setImageDrawable(null);
                image.setImageBitmap(null);

            } else {
                loadImage(wallpaper.getImageUrl());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retView;
    }

    void loadImage(String url) {
        try {
            // The view is cleared before loading, so an earlier picture is not shown while the new
            // one downloads.
            image.setImageResource(0);
            image.setImageDrawable(null);
            image.setImageBitmap(null);
            Picasso.get()
                    .load(url)
                    .into(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface FragmentCallback {

    }
}
