package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;

/**
 * An on/off switch that a tap flips; its state is stored under its key.
 */
public class InteractiveAreaToggle extends InteractiveArea {
    private final String mKey;
    private boolean mOn;

    /**
     * @param context Application context
     * @param key     setting that stores the state
     */
    public InteractiveAreaToggle(Context context, String key) {
        super(context);
        mKey = key;
        mOn = mPrefs.getInt(key, 0) == 1;
    }

    public boolean get() {
        return mOn;
    }

    /**
     * Flips the state and stores it.
     */
    public void onTap() {
        mOn = !mOn;
        mPrefs.edit().putInt(mKey, mOn ? 1 : 0).apply();
    }
}
