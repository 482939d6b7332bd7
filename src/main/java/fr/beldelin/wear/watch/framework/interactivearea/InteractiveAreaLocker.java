package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import fr.beldelin.wear.watch.common.R;

/**
 * A lock that a tap closes or opens; while it is locked the face takes no other tap. Its state is
 * stored under its key.
 */
public class InteractiveAreaLocker extends InteractiveAreaToggle {
    private final Bitmap mLockedIcon;
    private final Bitmap mUnlockedIcon;

    /**
     * @param context Application context
     * @param key     setting that stores the state
     */
    public InteractiveAreaLocker(Context context, String key) {
        super(context, key);
        mLockedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.locker_locked);
        mUnlockedIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.locker_unlocked);
    }

    public boolean isLocked() {
        return get();
    }

    /**
     * Draws the locked or unlocked icon at the area's center.
     */
    public void display(Canvas canvas, Paint paint) {
        drawIcon(canvas, isLocked() ? mLockedIcon : mUnlockedIcon, mPosX, mPosY, paint);
    }
}
