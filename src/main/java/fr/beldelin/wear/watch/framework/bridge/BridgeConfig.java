package fr.beldelin.wear.watch.framework.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The face's settings, as the phone's editor stores them in the app's default shared preferences.
 * Each key is its getter's name in upper snake case (getWfName reads WF_NAME); every value but the
 * name is an int, booleans being 1 or 0. The defaults show the full face.
 */
public class BridgeConfig {
    private final SharedPreferences mPrefs;

    /**
     * @param context Application context
     */
    public BridgeConfig(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return mPrefs.getInt(key, defaultValue ? 1 : 0) != 0;
    }

    /** @return ambient look: 0 dimmed without complications, 1 dimmed with them, 2 full color */
    public int getAmbientFull() {
        return mPrefs.getInt("AMBIENT_FULL", 0);
    }

    /** @return 0 for no second time zone, else the 1-based index in R.array.timezones */
    public int getSecondTimezone() {
        return mPrefs.getInt("SECOND_TIMEZONE", 0);
    }

    /** @return 0 for a second hand that jumps each second, else frames per second */
    public int getSmoothAnim() {
        return mPrefs.getInt("SMOOTH_ANIM", 0);
    }

    /** @return the name written under the dial, empty for none */
    public String getWfName() {
        return mPrefs.getString("WF_NAME", "");
    }

    /** @return ticks, numerals and logo in dimmed ambient */
    public boolean getAmbientDeco() {
        return getBoolean("AMBIENT_DECO", false);
    }

    /** @return battery levels in dimmed ambient */
    public boolean getBatteryAmb() {
        return getBoolean("BATTERY_AMB", false);
    }

    /** @return the brand line under the name */
    public boolean getBrandName() {
        return getBoolean("BRAND_NAME", true);
    }

    /** @return date and second time zone in dimmed ambient */
    public boolean getDateAmb() {
        return getBoolean("DATE_AMB", false);
    }

    /** @return digital time on the interactive face */
    public boolean getDigital() {
        return getBoolean("DIGITAL", true);
    }

    /** @return digital time in dimmed ambient */
    public boolean getDigitalAmb() {
        return getBoolean("DIGITAL_AMB", true);
    }

    /** @return day before month */
    public boolean getEuropeanDate() {
        return getBoolean("EUROPEAN_DATE", false);
    }

    /** @return US English date whatever the device's language */
    public boolean getForcedUsDate() {
        return getBoolean("FORCED_US_DATE", false);
    }

    /** @return hide the phone battery */
    public boolean getHideBattM() {
        return getBoolean("HIDE_BATT_M", false);
    }

    /** @return hide the watch battery */
    public boolean getHideBattW() {
        return getBoolean("HIDE_BATT_W", false);
    }

    /** @return hours with two digits */
    public boolean getLeadingZero() {
        return getBoolean("LEADING_ZERO", false);
    }

    /** @return the locker is shown and takes taps */
    public boolean getLockerActivated() {
        return getBoolean("LOCKER_ACTIVATED", false);
    }

    /** @return hands on the interactive face */
    public boolean getNeedles() {
        return getBoolean("NEEDLES", true);
    }

    /** @return hands in dimmed ambient */
    public boolean getNeedlesAmb() {
        return getBoolean("NEEDLES_AMB", true);
    }

    /** @return hide the shortcut labels */
    public boolean getShortcutHide() {
        return getBoolean("SHORTCUT_HIDE", false);
    }

    /** @return short day and month names */
    public boolean getSmallDate() {
        return getBoolean("SMALL_DATE", false);
    }

    /** @return 12-hour time with AM/PM */
    public boolean getTwelveMode() {
        return getBoolean("TWELVE_MODE", false);
    }
}
