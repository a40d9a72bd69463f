/*
 * An ImageView subclass that adds only a context constructor, which passes straight through to
 * ImageView.
 */
package app.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView the tone knob turns through View.setRotation.
 */
public class RotatableImageView extends ImageView
{
    public RotatableImageView(Context context)
    {
        super(context);
    }
}
