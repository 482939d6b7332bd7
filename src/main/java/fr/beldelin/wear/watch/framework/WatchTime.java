package fr.beldelin.wear.watch.framework;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The time a frame shows, in the watch's own time zone.
 */
public class WatchTime {
    private final Calendar mCalendar = Calendar.getInstance();

    /**
     * Sets the time of the next frame.
     *
     * @param timeMillis milliseconds since the epoch
     */
    public void set(long timeMillis) {
        mCalendar.setTimeZone(TimeZone.getDefault());
        mCalendar.setTimeInMillis(timeMillis);
    }

    /** @return hour of the day, 0-23 */
    public int getHours() {
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    /** @return minutes, 0-59 */
    public int getMinutes() {
        return mCalendar.get(Calendar.MINUTE);
    }

    /** @return seconds, 0-59 */
    public int getSeconds() {
        return mCalendar.get(Calendar.SECOND);
    }

    /** @return milliseconds, 0-999 */
    public int getMilliSeconds() {
        return mCalendar.get(Calendar.MILLISECOND);
    }
}
