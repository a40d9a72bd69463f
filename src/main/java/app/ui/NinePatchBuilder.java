/*
 * Builds a nine-patch from a bitmap and stretch regions given as start/end pixel pairs per axis.
 * serialize writes those pairs into the binary chunk layout the NinePatch constructor reads, and
 * toNinePatch and toDrawable call it on each use.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class NinePatchBuilder {

    int width;
    int height;
    Bitmap bitmap;
    Resources resources;

    private ArrayList xStretches = new ArrayList();
    private ArrayList yStretches = new ArrayList();

    public NinePatchBuilder(Resources resources, Bitmap bitmap) {

        width = bitmap.getWidth();
        height = bitmap.getHeight();
        this.bitmap = bitmap;
        this.resources = resources;
    }

    public NinePatchBuilder addCenteredStretchX(int size) {

        // Centers the region: width 100 and size 20 give the pair 40, 60.
        int position = (width - size) / 2;

        xStretches.add(position);
        xStretches.add(position + size);

        return this;
    }

    public NinePatchBuilder addStretchX(int position, int size) {

        xStretches.add(position);
        xStretches.add(position + size);

        return this;
    }

    public NinePatchBuilder addCenteredStretchY(int size) {

        int position = (height - size) / 2;

        yStretches.add(position);
        yStretches.add(position + size);

        return this;
    }

    public NinePatchBuilder addStretchY(int position, int size) {

        yStretches.add(position);
        yStretches.add(position + size);

        return this;
    }

    public NinePatchDrawable toDrawable() {

        NinePatch nine = toNinePatch();

        if (nine != null) {

            return new NinePatchDrawable(resources, nine);
        }

        return null;
    }

    public byte[] serialize() {

        // With no regions on an axis the whole span becomes stretchable; the default pair goes
        // into the list itself, so it stays for later calls.
        if (xStretches.size() == 0) {

            xStretches.add(0);
            xStretches.add(width);
        } else {

            // Sorting merges all pairs into one ascending run of boundaries, so pairs must not
            // overlap to keep their start/end meaning.
            Collections.sort(xStretches);
        }

        if (yStretches.size() == 0) {

            yStretches.add(0);
            yStretches.add(height);
        } else {

            Collections.sort(yStretches);
        }

        // chunk header: deserialized flag, div counts, color count, then offsets and padding
        ByteBuffer buffer = ByteBuffer.allocate((8 + (xStretches.size() + yStretches.size()) + 9) * 4).order(ByteOrder.nativeOrder());
        // The buffer holds 8 header ints (these four bytes plus seven zero ints), one int per
        // boundary and nine color ints; one pair per axis gives (8 + 4 + 9) × 4 = 84 bytes.
        buffer.put((byte) 1);
        buffer.put((byte) xStretches.size());
        buffer.put((byte) yStretches.size());
        buffer.put((byte) 9);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(0);

        // Each boundary is written in the loop's update clause and the body is empty; x boundaries
        // must come before y ones.
        for (Iterator i = xStretches.iterator(); i.hasNext(); buffer.putInt(((Integer) i.next()).intValue()))
            ;

        for (Iterator i = yStretches.iterator(); i.hasNext(); buffer.putInt(((Integer) i.next()).intValue()))
            ;

        // One int per color slot, matching the count of 9 written in the header.
        for (int i = 0; i < 9; i++) {

            buffer.putInt(1);
        }

        return buffer.array();
    }

    public NinePatch toNinePatch() {

        byte[] patchData = serialize();

        if (bitmap != null) {

            return new NinePatch(bitmap, patchData, null);
        }

        return null;
    }
}
