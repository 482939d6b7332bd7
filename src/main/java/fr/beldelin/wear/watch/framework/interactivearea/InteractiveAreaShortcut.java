package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import fr.beldelin.wear.watch.common.R;
import fr.beldelin.wear.watch.framework.utils.Logger;

/**
 * A corner label that a tap launches. Type 0 is none; the others come from the shortcut_labels and
 * shortcut_actions arrays, and the last type opens the app whose package name the value setting
 * holds.
 */
public class InteractiveAreaShortcut extends InteractiveArea {
    private static final String TAG = "InteractiveAreaShortcut";

    private final String mSettingValue;
    private final String[] mLabels;
    private final String[] mActions;
    private int mType;

    /**
     * @param context      Application context
     * @param settingKey   setting that stores the type
     * @param settingValue setting that stores the package of the custom app
     * @param defaultType  type when the setting is not stored
     */
    public InteractiveAreaShortcut(Context context, String settingKey, String settingValue, int defaultType) {
        super(context);
        mSettingValue = settingValue;
        Resources resources = context.getResources();
        mLabels = resources.getStringArray(R.array.shortcut_labels);
        mActions = resources.getStringArray(R.array.shortcut_actions);
        mType = mPrefs.getInt(settingKey, defaultType);
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Draws the label along a path.
     */
    public void displayAsTextOnPath(Canvas canvas, Path path, float hOffset, float vOffset, Paint paint) {
        if (mType > 0) canvas.drawTextOnPath(mLabels[mType], path, hOffset, vOffset, paint);
    }

    /**
     * Launches the shortcut; nothing happens for none or an app that is not installed.
     */
    public void onTap() {
        Intent intent;
        if (mType == mActions.length - 1) {
            String packageName = mPrefs.getString(mSettingValue, "");
            intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            intent = mType > 0 ? new Intent(mActions[mType]) : null;
        }
        if (intent == null) return;
        try {
            mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.d(TAG, "onTap: no activity for " + intent);
        }
    }
}
