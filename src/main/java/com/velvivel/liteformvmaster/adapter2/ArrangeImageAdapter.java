/*
 * RecyclerView adapter that shows the chosen image paths as pages for reordering, sized in
 * proportion to the screen. It copies the incoming list, so moveItem swaps change only its own
 * copy, which getPaths hands back to the caller. Each bound page loads its file through Universal
 * Image Loader and picks card or square sizing from MyApp.isCardLayout. The edit icon passes the
 * holder's current adapter position to cropPhoto on the hosting ArrangeImageActivity.
 */
package com.velvivel.liteformvmaster.adapter2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.velvivel.liteformvmaster.MyApp;
import com.velvivel.liteformvmaster.activities.ArrangeImageActivity;
import com.lymaker.velvivel.R;

import java.util.ArrayList;
import java.util.Collections;

public class ArrangeImageAdapter extends RecyclerView.Adapter<ArrangeImageAdapter.ArrangeImageViewHolder> {
    /**
     * The adapter's own copy of the paths. getPaths returns this same list, so callers see
     * reorders, and any change they make shows here without a notify.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    Context context;

    public int getSize() {
        return this.imagePaths.size();
    }


    public ArrayList<String> getPaths() {
        return this.imagePaths;
    }

    /**
     * The context must be an ArrangeImageActivity, because the edit icon casts it. The inflater
     * fetched here is not kept.
     */
    public ArrangeImageAdapter(Context context, ArrayList<String> arrayList) {
        this.context = context;
        this.imagePaths.clear();
        this.imagePaths.addAll(arrayList);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getItemCount() {
        return this.imagePaths.size();
    }

    public class ArrangeImageViewHolder extends RecyclerView.ViewHolder {
        CardView cardBg;
        ImageView bgImage,editIcon;
        public ImageView bgImageView;
        public ImageView imageView;

        public ArrangeImageViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.imageView);
            this.bgImageView = (ImageView) view.findViewById(R.id.bg_imageView);
            this.cardBg = (CardView) view.findViewById(R.id.cvBg);
            this.editIcon = (ImageView) view.findViewById(R.id.edit);
            this.bgImage = (ImageView) view.findViewById(R.id.bg_img);
        }
    }

    public void onBindViewHolder(ArrangeImageViewHolder arrangeImageViewHolder, final int position) {
        arrangeImageViewHolder.imageView.setTag(String.valueOf(position));
        String imagePath = this.imagePaths.get(position);
        int displayWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        // The path is turned into a file URI for the loader, and default display options are used.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file:///" + imagePath, arrangeImageViewHolder.imageView,
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().build());
        // Card layout sizes scale from a 1080x1920 design. On a 720x1280 screen the image, its
        // background and the card get 440x683, and the frame behind them gets 500x720.
        if (MyApp.getInstance().isCardLayout) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((displayWidth * 660) / 1080, (displayHeight * 1025) / 1920);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            arrangeImageViewHolder.imageView.setLayoutParams(layoutParams);
            arrangeImageViewHolder.bgImageView.setLayoutParams(layoutParams);
            arrangeImageViewHolder.cardBg.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((displayWidth * 751) / 1080, (displayHeight * 1081) / 1920);
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            arrangeImageViewHolder.bgImage.setLayoutParams(layoutParams2);
            arrangeImageViewHolder.editIcon.setVisibility(View.VISIBLE);
            arrangeImageViewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            arrangeImageViewHolder.bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            int imageSize = (displayWidth * 655) / 1080;
            RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(imageSize, imageSize);
            layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
            arrangeImageViewHolder.imageView.setLayoutParams(layoutParams3);
            arrangeImageViewHolder.cardBg.setLayoutParams(layoutParams3);
            int bgSize = (displayWidth * 751) / 1080;
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(bgSize, bgSize);
            layoutParams4.addRule(RelativeLayout.CENTER_IN_PARENT);
            arrangeImageViewHolder.bgImage.setLayoutParams(layoutParams4);
            arrangeImageViewHolder.editIcon.setVisibility(View.VISIBLE);
        }
        // getAdapterPosition is read at click time rather than using the captured position, so the
        // crop targets the page's current slot after moves.
        arrangeImageViewHolder.editIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((ArrangeImageActivity) ArrangeImageAdapter.this.context).cropPhoto(arrangeImageViewHolder.getAdapterPosition());
            }
        });
    }

    public ArrangeImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.page_adapter, viewGroup, false);
        Log.e("#DEBUG", "   initView:  TAG:  " + viewType);
        return new ArrangeImageViewHolder(view);
    }

    /**
     * Swaps the two entries and leaves those between them in place, so moving 0 to 3 exchanges
     * items 0 and 3. Callers that drag one slot at a time get a one-place move. Both indices must
     * be in range or Collections.swap throws.
     */
    public synchronized void moveItem(int fromPosition, int toPosition) {
        Collections.swap(getPaths(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }
}
