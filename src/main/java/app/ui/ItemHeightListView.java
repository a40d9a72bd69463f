/*
 * A list whose rows all share one height, so scroll offset and content height are computed from
 * that row pitch instead of by measuring children. totalItemHeight is row height plus divider
 * height, and the three setters keep the two fields in step.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

public class ItemHeightListView extends ListView {

    private int itemHeight = 60;
    private int totalItemHeight = 60;

    String logTag = "ISenseTag";

    public ItemHeightListView(Context context, int height) {
        super(context);
        setScrollContainer(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setDividerHeight(0);

        // The divider has just been set to 0, so the pitch starts equal to height.
        setItemHeight(height);

        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    public int getItemHeight() {

        return totalItemHeight;
    }

    public int getListScrollY() {
        try {
            View firstChild = getChildAt(0);
            // Pitch times the rows above the first visible one, plus how far that row sits above
            // the top: position 3, pitch 60, top −20 gives 200. With no children the null child
            // throws and 0 is returned.
            return -firstChild.getTop() + getFirstVisiblePosition() * totalItemHeight;
        } catch (Exception e) {
            return 0;
        }
    }


    public int getScrollContentHeight() {
        int result = 0;

        if (getAdapter() != null) {

            // No divider follows the last row, hence the subtraction.
            result = getAdapter().getCount() * totalItemHeight - getDividerHeight();
        }

        return result;
    }

    @Override
    public void setDividerHeight(int dividerHeight) {

        super.setDividerHeight(dividerHeight);

        totalItemHeight = itemHeight + dividerHeight;
    }

    public void setItemHeight(int height) {

        itemHeight = height;

        totalItemHeight = itemHeight + getDividerHeight();
    }

    public void setTotalItemHeight(int height) {

        totalItemHeight = height;

        itemHeight = totalItemHeight - getDividerHeight();
    }
}
