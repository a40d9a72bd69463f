package app.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BitmapBatch {

    private ArrayList bitmaps = new ArrayList();

    /**
     * Add methods return this so calls can be chained.
     */
    public BitmapBatch addBitmap(Bitmap bitmap) {

        return this;
    }

    public BitmapBatch addBitmaps(Bitmap... bitmaps) {

        return this;
    }

    public void build() {
    }
}
