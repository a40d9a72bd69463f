/*
 * Records alert-dialog settings through chainable setters and builds the dialog only when show is
 * called. show tries up to three builders in turn: the AndroidX builder with the stored theme, the
 * AndroidX builder with the context's default theme, then the framework AlertDialog builder. It
 * moves on only when the previous attempt throws. Each attempt applies only the parts whose fields
 * are non-null, so unset parts are left out of the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder {

    /**
     * Used both to resolve string resource IDs in the int setters and to create the dialog in
     * show.
     */
    Context context;

    /**
     * Zero skips the themed attempt in show.
     */
    int theme;

    /**
     * No method of this class assigns it; show passes it to every builder it tries.
     */
    boolean cancelable = true;

    CharSequence title = null;
    CharSequence message = null;

    CharSequence[] singleChoiceItems = null;
    /**
     * Index of the preselected row for singleChoiceItems, passed through unchecked.
     */
    int checkedItem = 0;
    DialogInterface.OnClickListener singleChoiceListener = null;

    CharSequence[] items = null;
    DialogInterface.OnClickListener itemsListener = null;

    CharSequence positiveText = null;
    CharSequence negativeText = null;
    CharSequence neutralText = null;

    DialogInterface.OnClickListener positiveListener = null;
    DialogInterface.OnClickListener negativeListener = null;
    DialogInterface.OnClickListener neutralListener = null;

    public DialogBuilder(Context context, int theme) {

        this.context = context;
        this.theme = theme;
    }

    public DialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {

        this.items = items;
        itemsListener = listener;

        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {

        this.message = message;

        return this;
    }

    /**
     * Resolves the text right away through the context's resources, so an unknown ID throws here
     * rather than in show.
     */
    public DialogBuilder setNegativeButton(int resource, DialogInterface.OnClickListener listener) {

        setNegativeButton(context.getResources().getString(resource), listener);

        return this;
    }

    public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {

        negativeText = text;
        negativeListener = listener;

        return this;
    }

    public DialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {

        neutralText = text;
        neutralListener = listener;

        return this;
    }

    /**
     * As with the negative-button overload, the string is looked up immediately and then stored as
     * text.
     */
    public DialogBuilder setPositiveButton(int resource,
                                           DialogInterface.OnClickListener listener) {

        setPositiveButton(context.getResources().getString(resource), listener);

        return this;
    }

    public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {

        positiveText = text;
        positiveListener = listener;

        return this;
    }

    public DialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {

        singleChoiceItems = items;
        this.checkedItem = checkedItem;
        singleChoiceListener = listener;

        return this;
    }

    /**
     * Looks up the string now and delegates to the CharSequence overload.
     */
    public DialogBuilder setTitle(int resource) {

        setTitle(context.getResources().getString(resource));

        return this;
    }

    public DialogBuilder setTitle(CharSequence title) {

        this.title = title;

        return this;
    }

    /**
     * Setters only store values, so calling show twice builds and shows two separate dialogs from
     * the same settings.
     */
    public void show() {

        if (theme != 0) {

            // Any exception thrown while building or showing with the theme is swallowed, and the
            // unthemed attempts below run instead.
            try {
                androidx.appcompat.app.AlertDialog.Builder builder = new
                        androidx.appcompat.app.AlertDialog.Builder(context, theme).
                        setCancelable(cancelable);

                if (title != null)
                    builder.setTitle(title);

                if (message != null)
                    builder.setMessage(message);

                if (singleChoiceItems != null)
                    builder.setSingleChoiceItems(singleChoiceItems,
                            checkedItem, singleChoiceListener);

                if (positiveText != null)
                    builder.setPositiveButton(positiveText, positiveListener);

                if (negativeText != null)
                    builder.setNegativeButton(negativeText, negativeListener);

                if (neutralText != null)
                    builder.setNeutralButton(neutralText, neutralListener);

                if (items != null)
                    builder.setItems(items, itemsListener);

                // Returning right after a successful show keeps the fallback builders from opening
                // a second dialog.
                builder.show();
                return;
            } catch (Exception exception) {

            }
        }

        // Reached when theme is zero or the themed attempt threw; the same fields are applied
        // without a theme.
        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new
                    androidx.appcompat.app.AlertDialog.Builder(context).
                    setCancelable(cancelable);

            if (title != null)
                builder.setTitle(title);

            if (message != null)
                builder.setMessage(message);

            if (singleChoiceItems != null)
                builder.setSingleChoiceItems(singleChoiceItems,
                        checkedItem, singleChoiceListener);

            if (positiveText != null)
                builder.setPositiveButton(positiveText, positiveListener);

            if (negativeText != null)
                builder.setNegativeButton(negativeText, negativeListener);

            if (neutralText != null)
                builder.setNeutralButton(neutralText, neutralListener);

            if (items != null)
                builder.setItems(items, itemsListener);

            builder.show();

        } catch (Exception exception) {

            // Last resort with the framework builder; if this also throws, the exception is
            // dropped and no dialog appears.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context).
                        setCancelable(cancelable);

                if (title != null)
                    builder.setTitle(title);

                if (message != null)
                    builder.setMessage(message);

                if (singleChoiceItems != null)
                    builder.setSingleChoiceItems(singleChoiceItems,
                            checkedItem, singleChoiceListener);

                if (positiveText != null)
                    builder.setPositiveButton(positiveText, positiveListener);

                if (negativeText != null)
                    builder.setNegativeButton(negativeText, negativeListener);

                if (neutralText != null)
                    builder.setNeutralButton(neutralText, neutralListener);

                if (items != null)
                    builder.setItems(items, itemsListener);

                builder.show();
            } catch (Exception ignored) {

            }
        }
    }
}
