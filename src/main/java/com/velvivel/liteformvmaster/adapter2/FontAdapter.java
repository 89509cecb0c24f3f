/*
 * ListView adapter with one row per font file name. Each row's text is drawn in a typeface loaded
 * from assets/fonts/, alongside arrow and music icons. Row sizes and margins are scaled from a
 * 1080x1920 design to the current screen on every getView.
 */
package com.velvivel.liteformvmaster.adapter2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lymaker.velvivel.R;

public class FontAdapter extends BaseAdapter {
    Typeface typeface;
    LayoutInflater inflater = null;
    private Context context;
    private String[] font;

    public FontAdapter(Context context, String[] myFont) {
        this.context = context;
        this.font = myFont;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the font name.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return this.font.length;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        if (vi == null) {
            vi = this.inflater.inflate(R.layout.text_adapter, null);
        }
        LinearLayout mainLay = (LinearLayout) vi.findViewById(R.id.mainlay);

        RelativeLayout.LayoutParams mainParam = null;

        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;

        // The row is 1024/1080 of the screen width and 136/1920 of its height, which is 682x90 px
        // on a 720x1280 screen.
        mainParam = new RelativeLayout.LayoutParams((displayWidth * 1024) / 1080, (displayHeight * 136) / 1920);

        mainParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        int mainMarginTop = (displayHeight * 10) / 1920;
        // Every row gets a top margin, and the last row also gets one below, so the list ends with
        // a gap. On a 1920-tall screen that margin is 10 px.
        if (position == font.length - 1) {
            mainParam.setMargins(0, mainMarginTop, 0, mainMarginTop);
        } else {
            mainParam.setMargins(0, mainMarginTop, 0, 0);
        }
        mainLay.setLayoutParams(mainParam);

        ImageView arrow = (ImageView) vi.findViewById(R.id.arrow);
        ImageView music = (ImageView) vi.findViewById(R.id.music_icon);
        RelativeLayout.LayoutParams arrowparams = new RelativeLayout.LayoutParams((displayWidth * 40) / 1080, (displayHeight * 40) / 1920);
        arrowparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        arrow.setLayoutParams(arrowparams);
        RelativeLayout.LayoutParams musicparams = new RelativeLayout.LayoutParams((displayWidth * 30) / 1080, (displayHeight * 30) / 1920);
        musicparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        music.setLayoutParams(musicparams);

        TextView tx = (TextView) vi.findViewById(R.id.t);
        // The typeface is rebuilt from assets on each bind, and the field holds only the latest
        // one. A font name with no matching asset fails here at runtime.
        this.typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/" + this.font[position]);
        tx.setTypeface(this.typeface);
        return vi;
    }
}
