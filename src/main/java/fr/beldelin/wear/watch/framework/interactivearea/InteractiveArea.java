package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;

/**
 * A place of the face that shows something and may take taps. Positions are in pixels; sizes are
 * in 600-unit layout coordinates, multiplied by the scale.
 */
public abstract class InteractiveArea {
    protected final Context mContext;
    protected final SharedPreferences mPrefs;
    protected float mPosX;
    protected float mPosY;
    protected float mScale;
    protected float mTouchSize;
    protected float mIconFactor;

    /**
     * @param context Application context
     */
    protected InteractiveArea(Context context) {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @param x          center x in pixels
     * @param y          center y in pixels
     * @param scale      pixels per layout unit
     * @param touchSize  radius that takes taps, in layout units
     * @param iconFactor size of the icon beside its own size
     */
    public void setAreaParameters(float x, float y, float scale, float touchSize, float iconFactor) {
        mPosX = x;
        mPosY = y;
        mScale = scale;
        mTouchSize = touchSize;
        mIconFactor = iconFactor;
    }

    public float getPosX() {
        return mPosX;
    }

    public float getPosY() {
        return mPosY;
    }

    /**
     * @return true when a tap at (x, y) falls within the touch size of the center
     */
    public boolean isTouched(int x, int y) {
        return Math.hypot(x - mPosX, y - mPosY) <= mTouchSize * mScale;
    }

    /**
     * Draws an icon centered on (x, y), at its own size times the scale and the icon factor.
     */
    protected void drawIcon(Canvas canvas, Bitmap icon, float x, float y, Paint paint) {
        float halfWidth = icon.getWidth() * mScale * mIconFactor / 2f;
        float halfHeight = icon.getHeight() * mScale * mIconFactor / 2f;
        canvas.drawBitmap(icon, null, new RectF(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight), paint);
    }
}
