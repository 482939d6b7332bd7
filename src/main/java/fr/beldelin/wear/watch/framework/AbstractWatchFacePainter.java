package fr.beldelin.wear.watch.framework;

import android.content.Context;
import android.graphics.Canvas;

import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the face painters: holds the surface, ambient and data state that the host hands in,
 * and draws a frame through the subclass.
 */
public abstract class AbstractWatchFacePainter {
    protected final Context mContext;
    protected final BridgeConfig mConfig;
    protected final boolean mIsWidget;
    protected boolean mNeedPreviewOverlay;
    protected int mAmbientColor;
    protected int mWidth;
    protected int mHeight;
    protected float mScale;
    protected boolean mIsRound;
    protected boolean mBurnIn;
    protected boolean mLowBitAmbient;
    protected final WidgetFormatter mWidgetFormatter = new WidgetFormatter();
    protected final WatchTime mTime = new WatchTime();
    protected final AtomicBoolean mDataReady = new AtomicBoolean(false);
    private boolean mAmbient;

    /**
     * @param context Application context
     * @param config  Configuration object
     * @param widget  is the painter for widget only ?
     */
    public AbstractWatchFacePainter(Context context, BridgeConfig config, boolean widget) {
        mContext = context;
        mConfig = config;
        mIsWidget = widget;
    }

    /**
     * @return the pixels per layout unit for the current width
     */
    protected abstract float getScale();

    /**
     * Called when the surface size is known.
     */
    public abstract void changeSurface();

    /**
     * Drops the cached ambient background.
     */
    public abstract void needGenerateBackgroundAmbient();

    /**
     * Drops the cached interactive background.
     */
    public abstract void needGenerateBackgroundInteractive();

    /**
     * Draws the face at mTime.
     */
    protected abstract void drawNow(Canvas canvas);

    /**
     * Called after the ambient mode changed.
     *
     * @param updating true when entering ambient mode, false when going back to interactive mode
     */
    public abstract void updateForAmbientMode(boolean updating);

    public void setRound(boolean isRound) {
        mIsRound = isRound;
    }

    public boolean isInAmbientMode() {
        return mAmbient;
    }

    /**
     * Applies a setting to the face.
     *
     * @return true when this painter shows the key
     */
    public boolean updateUiForKey(IInteractiveAreaUser editor, String configKey, int typeKey) {
        return false;
    }

    /**
     * Sets the surface size and shape; the cached backgrounds are dropped.
     */
    public void setSurface(int width, int height, boolean isRound) {
        mWidth = width;
        mHeight = height;
        mScale = getScale();
        changeSurface();
        setRound(isRound);
        needGenerateBackgroundAmbient();
        needGenerateBackgroundInteractive();
    }

    /**
     * Enters or leaves ambient mode; nothing happens when the mode does not change.
     */
    public void setAmbientMode(boolean ambient) {
        if (ambient == mAmbient) return;
        mAmbient = ambient;
        updateForAmbientMode(ambient);
    }

    /**
     * Takes the screen properties used in ambient mode.
     */
    public void setProperties(boolean lowBitAmbient, boolean burnIn) {
        mLowBitAmbient = lowBitAmbient;
        mBurnIn = burnIn;
    }

    /**
     * Marks that the phone's data has arrived.
     */
    public void setDataReady() {
        mDataReady.set(true);
    }

    /**
     * Draws a frame.
     *
     * @param timeMillis the time to show
     */
    public void draw(Canvas canvas, long timeMillis) {
        mTime.set(timeMillis);
        drawNow(canvas);
    }
}
