package fr.beldelin.wear.watch.framework;

import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the widgets on the data paths of their types and hands each received value to the widgets
 * whose path it is.
 */
public class PathGiver {
    private final List<InteractiveAreaWidget> mWidgets = new ArrayList<>();

    /**
     * @return the data path of a widget type
     */
    public String getPath(int type) {
        return "/widget/" + type;
    }

    /**
     * Keeps a widget, so that the data of its path reaches it.
     */
    public void map(InteractiveAreaWidget widget) {
        mWidgets.add(widget);
    }

    /**
     * Hands data received on a path to its widgets.
     *
     * @param path     data path
     * @param fraction gauge fraction from 0 to 1, or -1 for none
     * @param values   the values to show
     */
    public void onDataReceived(String path, float fraction, String... values) {
        for (InteractiveAreaWidget widget : mWidgets) {
            if (path.equals(widget.getPath())) widget.setValues(fraction, values);
        }
    }
}
