/*
 * Static holding area for filter thumbnails. Callers queue items with addPending, then
 * loadThumbnails scales each pending bitmap, runs the item's filter on it, and appends it to the
 * list it returns. Only reset empties the lists.
 */
package com.velvivel.photoframe;

import android.content.Context;
import android.graphics.Bitmap;

import com.velvivel.photoframe.model.ThumbnailItem;
import com.lymaker.velvivel.R;

import java.util.ArrayList;
import java.util.List;

public final class ThumbnailStore {
    private static List<ThumbnailItem> loaded;

    private static List<ThumbnailItem> pending = new ArrayList<ThumbnailItem>(10);

    static {
        loaded = new ArrayList<ThumbnailItem>(10);
    }

    public static void addPending(ThumbnailItem thumbnail) {
        pending.add(thumbnail);
    }

    public static List<ThumbnailItem> loadThumbnails(Context context) {
        for (ThumbnailItem thumbnail : pending) {
            // getDimension returns pixels as a float, and the cast truncates, so 80.5 px becomes
            // 80.
            float thumbnailSize = context.getResources().getDimension(R.dimen.thumbnail_size);
            // Width and height are both set to that size, so the aspect ratio is not kept, and
            // false turns off bilinear filtering.
            thumbnail.bitmap = Bitmap.createScaledBitmap(thumbnail.bitmap, (int) thumbnailSize, (int) thumbnailSize, false);
            thumbnail.bitmap = thumbnail.filter.processFilter(thumbnail.bitmap); // apply the selected filter ( thumbnail.filter )
            loaded.add(thumbnail);
        }
        return loaded;
    }

    public static void reset() {
        // New lists replace the old ones, so a list returned earlier keeps its items.
        pending = new ArrayList<>();
        loaded = new ArrayList<>();
    }
}
