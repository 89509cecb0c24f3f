/*
 * Lists font samples. Each row's TextView is drawn in a Typeface loaded from the app assets at the
 * FontItem's path, and a tap reports the row index through FontClickListener. The Activity is kept
 * only for its AssetManager. A null font list gives an empty list instead of an error.
 */
package com.velvivel.photoframe;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvivel.photoframe.model.FontItem;
import com.lymaker.velvivel.R;

import java.util.ArrayList;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private ArrayList<FontItem> fonts;
    FontClickListener listener;
    private Activity activity;

    public FontAdapter(Activity activity, ArrayList<FontItem> fonts, FontClickListener listener) {
        this.fonts = fonts;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, final int position) {
        try {
            FontItem element = fonts.get(position);

            // A new Typeface is built from the asset on every bind, with no cache. A missing or
            // unreadable asset throws, and the catch below then skips the rest of this bind,
            // including the click listener.
            Typeface face = Typeface.createFromAsset(this.activity.getAssets(), fonts.get(position).getPath());

            holder.fontLabel.setTypeface(face);
            holder.fontLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFontSelected(position);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (fonts != null) {
            return fonts.size();
        } else {
            return 0;
        }
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.v_font_list, viewGroup, false);
        return new FontViewHolder(itemView);
    }

    public interface FontClickListener {
        /**
         * index is the position in the list passed to the constructor.
         */
        void onFontSelected(int index);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        public TextView fontLabel;

        public FontViewHolder(View itemView) {
            super(itemView);

            fontLabel = itemView.findViewById(R.id.tvFont);

        }
    }
}
