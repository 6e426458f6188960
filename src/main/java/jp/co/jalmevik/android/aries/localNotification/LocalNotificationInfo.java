/*
 * Parses one local-notification definition from JSON and precomputes the epoch-millisecond times
 * at which it fires. Missing or null text fields become "" and missing numbers become 0. Fire
 * times come from an explicit "fireDateList" array when one is present. Otherwise they come from
 * either a one-shot "time" in seconds or a five-field "repeat" pattern limited to the start..end
 * window. isValid then requires a non-empty id and at least one fire time.
 */
package jp.co.jalmevik.android.aries.localNotification;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import jp.co.jalmevik.android.aries.localNotification.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalNotificationInfo {
    private String id;
    private String title;
    private String body;
    private String sound;
    private String action;
    private String s_icon;
    private String l_icon;
    private long time;
    private String repeat;
    private long start;
    private long end;
    private ArrayList<Long> fireDateList;

    /**
     * These null and zero values are overwritten below by lookups that return "" or 0, so the
     * string getters never return null.
     */
    public LocalNotificationInfo(JSONObject info) {
        this.id = null;
        this.title = null;
        this.body = null;
        this.sound = null;
        this.action = null;
        this.s_icon = null;
        this.l_icon = null;
        this.time = 0;
        this.repeat = null;
        this.start = 0;
        this.end = 0;
        this.fireDateList = new ArrayList<Long>();

        id = getStringFromJSONObject(info, "id");
        title = getStringFromJSONObject(info, "title");
        body = getStringFromJSONObject(info, "body");
        sound = getStringFromJSONObject(info, "sound");
        action = getStringFromJSONObject(info, "action");
        s_icon = getStringFromJSONObject(info, "s_icon");
        l_icon = getStringFromJSONObject(info, "l_icon");
        time = getLongFromJSONObject(info, "time");
        repeat = getStringFromJSONObject(info, "repeat");
        start = getLongFromJSONObject(info, "start");
        end = getLongFromJSONObject(info, "end");
        // Must run last, because the computation reads time, repeat, start and end, which are set
        // just above.
        createFireDateList(info);
    }

    public boolean isValid() {

        return !(TextUtils.isEmpty(id) || fireDateList.isEmpty());
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getSound() {
        return sound;
    }

    public String getAction() {
        return action;
    }

    public String getSmallIcon() {
        return s_icon;
    }

    public String getLargeIcon() {
        return l_icon;
    }

    public long getTime() {
        return time;
    }

    public String getRepeat() {
        return repeat;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public ArrayList<Long> getFireDateList() {
        return fireDateList;
    }

    /**
     * Array values are taken as they are, with no range, past-time or duplicate check. A non-long
     * element throws, which ends the loop and keeps the elements read before it.
     */
    private void createFireDateList(JSONObject info) {
        try {
            if (!info.isNull("fireDateList")) {
                JSONArray infoFireDateList = info.getJSONArray("fireDateList");
                for (int i = 0; i < infoFireDateList.length(); i++) {
                    fireDateList.add(infoFireDateList.getLong(i));
                }
            } else {
                createFireDateList();
            }
        } catch (JSONException e) {
            Log.e(LocalNotificationInfo.class.getSimpleName(), "createFireDateList Exception : " + e.getMessage());
        }
    }

    private void createFireDateList() {
        if (!checkTime()) {
            return;
        }

        // time, start and end are in seconds, so the clock is converted before comparing; e.g.
        // 5000 ms becomes 5.
        long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        if (time > 0) {
            // A one-shot time already in the past leaves the list empty, so isValid fails.
            if (time >= currentTime) {
                fireDateList.add(TimeUnit.SECONDS.toMillis(time));
            }
        } else {
            // Raising start to now drops past occurrences; if end has also passed, start exceeds
            // end and nothing is added.
            if (start < currentTime) {
                start = currentTime;
            }

            if (start <= end) {
                // Any field count other than five leaves the list empty.
                String[] multipleRepeat = repeat.split("\\|");
                int repeatLength = multipleRepeat.length;
                // minute|hour|day of month|month|day of week
                if (repeatLength == 5) {
                    String[] crontabExpressionArray = new String[repeatLength];
                    for (int i = 0; i < repeatLength; i++) {
                        // Each field is passed with its position 0 to 4, so its formatting can
                        // depend on the column it fills.
                        crontabExpressionArray[i] = TimeUtil.formatCrontabExpression(i, multipleRepeat[i]);
                    }
                    createFireDateList(crontabExpressionArray);
                }
            }
        }
    }

    /**
     * Exactly one of time or repeat must be set, and repeat also needs positive start and end.
     * E.g. time=0 with empty repeat gives false, time=100 with a repeat gives false, and a repeat
     * with start=0 gives false.
     */
    private boolean checkTime() {
        if ((time <= 0 && TextUtils.isEmpty(repeat)) || (time > 0 && !TextUtils.isEmpty(repeat)) || (!TextUtils.isEmpty(repeat) && (start <= 0 || end <= 0))) {
            return false;
        } else {
            return true;
        }
    }

    private String getStringFromJSONObject(JSONObject jsonObject, String key) {
        try {
            if (!jsonObject.isNull(key)) {
                return jsonObject.getString(key);
            }
        } catch (JSONException e) {
            Log.e(LocalNotificationInfo.class.getSimpleName(), "getStringFromJSONObject Exception : " + e.getMessage());
        }

        return "";
    }

    /**
     * Any exception, such as a non-numeric string, yields 0, which checkTime treats as unset.
     */
    private long getLongFromJSONObject(JSONObject jsonObject, String key) {
        try {
            if (!jsonObject.isNull(key)) {
                return jsonObject.getLong(key);
            }
        } catch (Exception e) {
            Log.e(LocalNotificationInfo.class.getSimpleName(), "getLongFromJSONObject Exception : " + e.getMessage());
        }

        return 0;
    }

    /**
     * contains compares Long values with equals, so two calendars with the same millisecond value
     * add only one entry.
     */
    private void createFireDateList(String[] crontabExpressionArray) {
        ArrayList<Calendar> calendarList = createCalendarList(crontabExpressionArray);
        for (Calendar calendar : calendarList
                ) {
            Long milliSeconds = TimeUtil.getMilliSecondsFromCalendar(calendar);
            if (!fireDateList.contains(milliSeconds)) {
                fireDateList.add(milliSeconds);
            }
        }
    }

    /**
     * Walks every month and day-of-month pair. Before each date it checks the list size against
     * CommonValues.NOTIFICATION_UPPER_LIMIT and passes that size down, so the inner loop also
     * stops at the limit.
     */
    private ArrayList<Calendar> createCalendarList(String[] crontabExpressionArray) {
        int index = 0;
        ArrayList<Calendar> calendarList = new ArrayList<Calendar>();
        int[] minutes = TimeUtil.getTimes(crontabExpressionArray[0]);
        int[] hours = TimeUtil.getTimes(crontabExpressionArray[1]);
        int[] daysOfMonth = TimeUtil.getTimes(crontabExpressionArray[2]);
        int[] months = TimeUtil.getTimes(crontabExpressionArray[3]);
        int[] daysOfWeek = TimeUtil.getTimes(crontabExpressionArray[4]);

        for (int month : months) {
            for (int dayOfMonth : daysOfMonth) {
                index = calendarList.size();
                if (checkIsUpperLimit(index)) {
                    return calendarList;
                }

                Calendar calendar = TimeUtil.createCalendar(month, dayOfMonth);
                // A null calendar means the month and day pair gave no date, and the pair is
                // skipped.
                if (calendar == null) {
                    continue;
                }

                // all seven days of the week means no weekday filter
                if (daysOfWeek.length != 7) {
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 makes
                    // a day value of 0 match Sunday.
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    for (int day : daysOfWeek) {
                        if (dayOfWeek == day) {
                            calendarList.addAll(createCalendarList(minutes, hours, calendar, index));
                            break;
                        }
                    }
                } else {
                    calendarList.addAll(createCalendarList(minutes, hours, calendar, index));
                }
            }
        }

        return calendarList;
    }

    /**
     * index starts at the caller's list size and rises with each time added, so the combined list
     * never exceeds the limit.
     */
    private ArrayList<Calendar> createCalendarList(int[] minutes, int[] hours, Calendar calendar, int index) {
        ArrayList<Calendar> calendarList = new ArrayList<Calendar>();
        for (int hour : hours) {
            for (int minute : minutes) {
                if (checkIsUpperLimit(index)) {
                    return calendarList;
                }

                Calendar cal = Calendar.getInstance();
                cal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), hour, minute, 0);
                long seconds = TimeUtil.getSecondsFromCalendar(cal);

                // Keeps only times within start..end in seconds; start has already been raised to
                // the current time.
                if (seconds >= start && end >= seconds && !calendarList.contains(cal)) {
                    calendarList.add(cal);
                    index++;
                }
            }
        }

        return calendarList;
    }

    /**
     * Returns true once index reaches the limit, so at most that many fire times are collected.
     */
    private boolean checkIsUpperLimit(int index) {
        return index >= CommonValues.NOTIFICATION_UPPER_LIMIT;
    }
}
