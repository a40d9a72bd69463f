/*
 * Collects bitmaps into one untyped list through chainable add methods; reset recycles each
 * non-null entry and then empties the list, while build does nothing.
 */
package app.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;

public class BitmapBatch {

    private ArrayList bitmaps = new ArrayList();

    public BitmapBatch addBitmap(Bitmap bitmap) {

        bitmaps.add(bitmap);
        return this;
    }

    public BitmapBatch addBitmaps(Bitmap... bitmaps) {

        Collections.addAll(this.bitmaps, bitmaps);
        return this;
    }

    public void build() {
    }

    /**
     * Recycles the collected bitmaps, before a rebuild decodes them again.
     */
    public void reset() {

        // Both add methods accept nulls, so null entries are skipped here rather than recycled.
        for (Object bitmap : bitmaps)
            if (bitmap != null)
                ((Bitmap) bitmap).recycle();
        bitmaps.clear();
    }
}
