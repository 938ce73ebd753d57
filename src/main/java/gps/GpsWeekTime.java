/*
 * Splits a UTC millisecond timestamp, once at construction, into GPS seconds, a week number below
 * 1024 with its rollover count, and the second within the week.
 */
package gps;

import java.util.Locale;

public class GpsWeekTime {


    private int rolloverCount;
    private int weekNumber;
    private int weekSecond;
    private long gpsSeconds;

    public GpsWeekTime(long msecInUTC) {
        decompose(msecInUTC);
    }

    //Jsou posunuta se zacatkem v polonoci 6.1.1980 UTC pro korektni chod modulo
    private void decompose(long msecInUTC) {
        gpsSeconds = (msecInUTC/1000) - 315964800+18;
        // 604800 is seconds per week (7 × 86400); 700000 GPS seconds give weekSecond 95200 in week
        // 1.
        weekSecond = (int)(gpsSeconds%604800);
        weekNumber = (int)(gpsSeconds/604800);
        // Week 1500 becomes rolloverCount 1 and weekNumber 476.
        rolloverCount = weekNumber/1024;
        weekNumber = weekNumber % 1024;
    }


    public int getWeekNumber() {
        return weekNumber;
    }

    public int getRolloverCount() {
        return rolloverCount;
    }

    public long getGpsSeconds() {
        return gpsSeconds;
    }

    public int getWeekSecond() {
        return weekSecond;
    }

    public int getDayStartSecond() {
        // Integer division truncates to the day boundary, so weekSecond 95200 gives 86400.
        return (weekSecond/86400)*86400;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH , "weekRound: %d weekNumber = %d weekSecond: %d",rolloverCount, weekNumber, weekSecond);
    }


}
