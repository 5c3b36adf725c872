/*
 * Holds one instant, refreshed by setToNow, and reads its hour (0 to 23), minute, second and
 * millisecond fields in the device's current time zone.
 */
package fr.beldelin.wear.watch.framework;

import java.util.Calendar;

/**
 * The time of the frame being drawn, in the device's time zone.
 */
public class WatchTime {
    private final Calendar mCalendar = Calendar.getInstance();

    public void setToNow() {
        // The zone is reset on every call, so a change of the device's time zone takes effect on
        // the next frame.
        mCalendar.setTimeZone(java.util.TimeZone.getDefault());
        mCalendar.setTimeInMillis(System.currentTimeMillis());
    }

    public int getHours() {
        return mCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinutes() {
        return mCalendar.get(Calendar.MINUTE);
    }

    public int getSeconds() {
        return mCalendar.get(Calendar.SECOND);
    }

    public int getMilliSeconds() {
        return mCalendar.get(Calendar.MILLISECOND);
    }
}
