/*
 * Runs the watch face as a live wallpaper engine. onCreate builds one PathGiver, BridgeConfig and
 * painter, feeds every stored int setting to the painter, then listens to preference changes and
 * battery broadcasts. Surface, visibility, ambient, tap and command callbacks update the painter
 * and end in drawFrame, which draws nothing until onSurfaceChanged has stored a holder. Phone data
 * and battery readings both go through the PathGiver to the widgets on their path, then trigger a
 * redraw.
 */
package fr.beldelin.wear.watch.common;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.bridge.BridgeConfig;
import fr.beldelin.wear.watch.framework.interactivearea.IInteractiveAreaUser;
import fr.beldelin.wear.watch.framework.interactivearea.InteractiveAreaShortcut;
import fr.beldelin.wear.watch.framework.utils.Logger;

import java.util.Map;

/**
 * The watch face that the watch's system binds, as a live wallpaper. Its engine creates the
 * painter and hands it the surface, frames, ambient mode, taps, battery, phone data and settings.
 */
public class WatchFaceService extends WallpaperService {
    private static final String TAG = "WatchFaceService";

    /** Command that hands the screen's ambient properties as two boolean extras. */
    public static final String COMMAND_PROPERTIES = "fr.beldelin.wear.watch.PROPERTIES";
    /**
     * A missing extra reads as false through Bundle.getBoolean.
     */
    public static final String EXTRA_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final String EXTRA_BURN_IN_PROTECTION = "burn_in_protection";

    @Override
    public Engine onCreateEngine() {
        return new FaceEngine();
    }

    /**
     * Joins the painter to the host.
     */
    public class FaceEngine extends Engine implements IInteractiveAreaUser, SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Ticks are posted to the main looper, so every redraw they trigger runs on the main
         * thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mTick = this::onTick;
        private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onBatteryChanged(intent);
            }
        };
        private SharedPreferences mPrefs;
        private BridgeConfig mConfig;
        private PathGiver mGiver;
        WatchFacePainter mPainter;
        private SurfaceHolder mHolder;
        private boolean mVisible;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            Context context = WatchFaceService.this;
            mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            mConfig = new BridgeConfig(context);
            mGiver = new PathGiver();
            mPainter = new WatchFacePainter(context, this, mGiver, mConfig, false);
            // Stored settings are applied before the listener is registered, so the painter starts
            // with the saved values, not the defaults.
            for (Map.Entry<String, ?> setting : mPrefs.getAll().entrySet()) applySetting(setting.getKey(), setting.getValue());
            mPrefs.registerOnSharedPreferenceChangeListener(this);
            // ACTION_BATTERY_CHANGED is sticky, so registering returns the current reading and the
            // battery widget is filled at once instead of at the next change.
            Intent battery = registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) onBatteryChanged(battery);
        }

        @Override
        public void onDestroy() {
            mVisible = false;
            // The pending tick is removed before teardown so that it cannot draw after the engine
            // is destroyed.
            mHandler.removeCallbacks(mTick);
            unregisterReceiver(mBatteryReceiver);
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
            super.onDestroy();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Storing the holder here is what lets drawFrame draw; until this runs, every redraw
            // request is ignored.
            mHolder = holder;
            mPainter.setSurface(width, height, getResources().getConfiguration().isScreenRound());
            drawFrame();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
            // When the face becomes hidden, onTick only cancels the pending tick; when it becomes
            // visible, onTick redraws and starts the loop again.
            onTick();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, long animationDuration) {
            Logger.d(TAG, "onAmbientModeChanged: " + inAmbientMode);
            mPainter.setAmbientMode(inAmbientMode);
            onTick();
        }

        @Override
        public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
            if (WallpaperManager.COMMAND_TAP.equals(action)) {
                onTap(x, y);
            } else if (COMMAND_PROPERTIES.equals(action)) {
                mPainter.setProperties(extras.getBoolean(EXTRA_LOW_BIT_AMBIENT), extras.getBoolean(EXTRA_BURN_IN_PROTECTION));
            }
            return null;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // A removed key gives null here, which applySetting skips, but both backgrounds are
            // still dropped and rebuilt.
            applySetting(key, prefs.getAll().get(key));
            mPainter.needGenerateBackgroundAmbient();
            mPainter.needGenerateBackgroundInteractive();
            drawFrame();
        }

        @Override
        public void computeWatchFaceStyle() {
            // Interactive areas call this through IInteractiveAreaUser after a change; here it
            // only redraws.
            drawFrame();
        }

        /**
         * Takes data sent by the phone.
         *
         * @param path     data path of the widget type
         * @param fraction gauge fraction from 0 to 1, or -1 for none
         * @param values   the values to show
         */
        public void onDataReceived(String path, float fraction, String... values) {
            mGiver.onDataReceived(path, fraction, values);
            mPainter.setDataReady();
            drawFrame();
        }

        /**
         * Int settings go to the painter; the others are read through BridgeConfig.
         */
        private void applySetting(String key, Object value) {
            // Only Integer values reach the painter; the name string and null values are skipped.
            if (value instanceof Integer) mPainter.updateUiForKey(this, key, (Integer) value);
        }

        private void onBatteryChanged(Intent intent) {
            // Integer math truncates: level 45 on scale 50 gives 45*100/50 = 90, handed on as
            // fraction 0.9 and text "90%". A missing level reads as 0.
            int percent = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            mGiver.onDataReceived(mPainter.mWBatteryWatch.getPath(), percent / 100f, percent + "%");
            drawFrame();
        }

        /**
         * The locker takes a tap first; unless it is locked, the toggle and the shortcuts follow.
         */
        private void onTap(int x, int y) {
            boolean lockerActivated = mConfig.getLockerActivated();
            // The locker is checked first, so a tap on it still opens it while everything else is
            // locked.
            if (lockerActivated && mPainter.mLocker.isTouched(x, y)) {
                mPainter.mLocker.onTap();
            } else if (!lockerActivated || !mPainter.mLocker.isLocked()) {
                if (mPainter.mToggle.isTouched(x, y)) mPainter.mToggle.onTap();
                // Each area is tested on its own, so a tap inside overlapping areas triggers every
                // one of them.
                for (InteractiveAreaShortcut shortcut : new InteractiveAreaShortcut[]{mPainter.mShortcutTLeft,
                        mPainter.mShortcutTRight, mPainter.mShortcutBLeft, mPainter.mShortcutBRight}) {
                    if (shortcut.isTouched(x, y)) shortcut.onTap();
                }
            }
            drawFrame();
        }

        /**
         * Redraws now, then each second in interactive mode (or at the smooth animation rate) and
         * each minute in ambient mode, while visible.
         */
        private void onTick() {
            // Clearing first keeps a single tick pending when visibility and ambient changes both
            // call onTick.
            mHandler.removeCallbacks(mTick);
            if (!mVisible) return;
            drawFrame();
            int smooth = mConfig.getSmoothAnim();
            // For example, ambient mode gives 60000 ms, a smooth rate of 4 gives 1000/4 = 250 ms,
            // and a rate of 0 gives 1000 ms.
            long period = mPainter.isInAmbientMode() ? 60000 : smooth != 0 ? 1000 / smooth : 1000;
            // The delay lands on the next period boundary: at a time ending in 12345 ms with a
            // 1000 ms period, 1000 - 345 = 655 ms.
            mHandler.postDelayed(mTick, period - System.currentTimeMillis() % period);
        }

        private void drawFrame() {
            if (mHolder == null) return;
            Canvas canvas = mHolder.lockCanvas();
            // lockCanvas can return null when the surface is not ready; the frame is then skipped,
            // and unlockCanvasAndPost is only called after a successful lock.
            if (canvas == null) return;
            mPainter.draw(canvas, System.currentTimeMillis());
            mHolder.unlockCanvasAndPost(canvas);
        }
    }
}
