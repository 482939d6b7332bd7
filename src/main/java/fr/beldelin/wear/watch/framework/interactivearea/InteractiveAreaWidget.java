package fr.beldelin.wear.watch.framework.interactivearea;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import fr.beldelin.wear.watch.common.R;
import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.WidgetFormatter;

/**
 * A complication or battery readout: shows the values that arrive on its type's data path, as its
 * type's icon, its text and, with a gauge fraction, a ring of ticks. Type -1 is none.
 */
public class InteractiveAreaWidget extends InteractiveArea {
    private static final int TICKS = 30;

    private final PathGiver mGiver;
    private int mType;
    private Bitmap mIcon;
    private String[] mValues;
    private float mFraction = -1;
    private float mFullPictureSize;
    private float mRangeSize;
    private float mIconX;
    private float mIconY;
    private float mIconRangeX;
    private float mIconRangeY;
    private float mTextRangeX;
    private float mTextRangeY;
    private float mTextY;

    /**
     * @param context     Application context
     * @param editor      Interface from where the configuration is fired
     * @param settingKey  setting that stores the type
     * @param defaultType type when the setting is not stored
     * @param giver       the path giver that hands the widget its data
     */
    public InteractiveAreaWidget(Context context, IInteractiveAreaUser editor, String settingKey, int defaultType, PathGiver giver) {
        super(context);
        mGiver = giver;
        setType(mPrefs.getInt(settingKey, defaultType));
        giver.map(this);
    }

    /**
     * Sets the type; the values of the former type are dropped.
     */
    public void setType(int type) {
        mType = type;
        mValues = null;
        mFraction = -1;
        mIcon = null;
        if (isNone()) return;
        TypedArray icons = mContext.getResources().obtainTypedArray(R.array.widget_icons);
        mIcon = BitmapFactory.decodeResource(mContext.getResources(), icons.getResourceId(type, 0));
        icons.recycle();
    }

    public boolean isNone() {
        return mType == -1;
    }

    /**
     * @return the data path of the widget's type
     */
    public String getPath() {
        return mGiver.getPath(mType);
    }

    /**
     * Takes the values received on the widget's path.
     *
     * @param fraction gauge fraction from 0 to 1, or -1 for none
     */
    public void setValues(float fraction, String[] values) {
        mFraction = fraction;
        mValues = values;
    }

    /**
     * @return the values as text, empty before any arrived
     */
    public String getAsText(WidgetFormatter formatter) {
        return mValues == null ? "" : formatter.format(mType, mValues);
    }

    /**
     * @param fullPictureSize size of the icon of a widget with no text, in layout units
     * @param rangeSize       radius of the gauge ring, in layout units
     */
    public void setAreaParameters(float x, float y, float scale, float touchSize, float iconFactor, float fullPictureSize, float rangeSize) {
        setAreaParameters(x, y, scale, touchSize, iconFactor);
        mFullPictureSize = fullPictureSize;
        mRangeSize = rangeSize;
    }

    /**
     * Offsets of the icon from the center, in layout units: (x, y) alone, (rangeX, rangeY) with
     * a gauge.
     */
    public void setIconDisplayOffset(float x, float y, float rangeX, float rangeY) {
        mIconX = x;
        mIconY = y;
        mIconRangeX = rangeX;
        mIconRangeY = rangeY;
    }

    /**
     * Offsets of the text from the center, in layout units: (rangeX, rangeY) with a gauge, (0, y)
     * alone.
     */
    public void setTextDisplayOffset(float rangeX, float rangeY, float y) {
        mTextRangeX = rangeX;
        mTextRangeY = rangeY;
        mTextY = y;
    }

    /**
     * Draws the widget.
     *
     * @param full false in dimmed ambient, which draws the text alone
     */
    public void display(Canvas canvas, WidgetFormatter formatter, boolean full, Paint textPaint, Paint picPaint, Paint unColoredTickPaint, Paint coloredTickPaint) {
        String text = getAsText(formatter);
        boolean gauge = mFraction >= 0;
        if (full && text.isEmpty()) {
            float half = mFullPictureSize * mScale / 2f;
            canvas.drawBitmap(mIcon, null, new RectF(mPosX - half, mPosY - half, mPosX + half, mPosY + half), picPaint);
            return;
        }
        if (full) {
            drawIcon(canvas, mIcon, mPosX + (gauge ? mIconRangeX : mIconX) * mScale, mPosY + (gauge ? mIconRangeY : mIconY) * mScale, picPaint);
            if (gauge) {
                // Ticks run clockwise from the top; those below the fraction are colored.
                float inner = (mRangeSize - 8) * mScale;
                float outer = mRangeSize * mScale;
                for (int i = 0; i < TICKS; i++) {
                    double angle = 2 * Math.PI * i / TICKS;
                    float sin = (float) Math.sin(angle);
                    float cos = (float) Math.cos(angle);
                    canvas.drawLine(mPosX + sin * inner, mPosY - cos * inner, mPosX + sin * outer, mPosY - cos * outer,
                            i < mFraction * TICKS ? coloredTickPaint : unColoredTickPaint);
                }
            }
        }
        canvas.drawText(text, mPosX + (gauge ? mTextRangeX : 0) * mScale, mPosY + (gauge ? mTextRangeY : mTextY) * mScale, textPaint);
    }
}
