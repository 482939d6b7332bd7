package fr.beldelin.wear.watch.framework;

import android.util.SparseArray;

/**
 * Turns the values a widget received into its text, with a format for each widget type.
 */
public class WidgetFormatter {
    private final SparseArray<String> mFormats = new SparseArray<>();

    /**
     * Sets the format of a widget type.
     *
     * @param type   widget type
     * @param format String.format pattern taking the widget values in order
     */
    public void addFormatter(int type, String format) {
        mFormats.put(type, format);
    }

    /**
     * Formats the values of a widget type: with its format, else joined by a space.
     *
     * @param type   widget type
     * @param values the values received for the widget
     * @return the text to show
     */
    public String format(int type, String[] values) {
        String format = mFormats.get(type);
        return format == null ? String.join(" ", values) : String.format(format, (Object[]) values);
    }
}
