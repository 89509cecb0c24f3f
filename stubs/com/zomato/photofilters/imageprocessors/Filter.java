package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

// Replacement for Zomato's photo filter (library not served): a named colour matrix; a null matrix leaves
// the colours as they are.
public class Filter {
    private final String name;
    private final ColorMatrix matrix;

    public Filter(String name, ColorMatrix matrix) {
        this.name = name;
        this.matrix = matrix;
    }

    public String getName() {
        return name;
    }

    // draws the input through the colour matrix into a new bitmap of the same size
    public Bitmap processFilter(Bitmap input) {
        // Null input throws here; the library returns null instead.
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (matrix != null) {
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        new Canvas(output).drawBitmap(input, 0, 0, paint);
        return output;
    }
}
