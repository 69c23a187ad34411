/*
 * Writes course reminders into the Android calendar provider and removes them again. Events go
 * into the first calendar the provider lists, and a local calendar account is inserted only when
 * none exists. Each event's ORIGINAL_ID is PREFIX_CALENDAR_ID followed by the course id, and every
 * delete method finds its rows by that tag: for given course ids, for all tagged rows, or for
 * tagged rows that overlap a time range. The static isCalendarHandle flag is a busy marker shared
 * by all methods: each gives up when it is set, sets it while working and clears it when done, so
 * overlapping calls are dropped rather than queued.
 */
package com.mirelin.pianostudy.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import com.mirelin.common.models.CourseModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * 系统日历事件工具
 */
public class CalendarUtils {
    /**
     * These strings name the same tables as the Calendars, Events and Reminders content URIs of
     * CalendarContract.
     */
    private static final String CALENDER_URL = "content://com.android.calendar/calendars";
    private static final String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private static final String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";
    private static final String CALENDARS_NAME = "android";
    private static final String CALENDARS_ACCOUNT_NAME = "android.project.cn";
    private static final String CALENDARS_ACCOUNT_TYPE = "com.android.project";
    private static final String CALENDARS_DISPLAY_NAME = "android";
    /**
     * Prepended to the course id to form ORIGINAL_ID tags. The delete methods match on it, so
     * changing it leaves events already written with the old value unmatched.
     */
    private static final String PREFIX_CALENDAR_ID = "93285712";

    //检查添加系统日历事件是否完成
    public static boolean isCalendarHandle = false;

    //需要检查账户并尝试创建，返回-1的情况为日历账户不存在，创建失败
    public static long checkAndAddCalendarAccount(Context context) {
        long oldCalendarId = checkCalendarAccount(context);
        if (oldCalendarId >= 0) {
            return oldCalendarId;
        } else {
            long newCalendarId = addCalendarAccount(context);
            if (newCalendarId >= 0) {
                return checkCalendarAccount(context);   //如果创建账号成功，返回创建账号的Id
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查是否存在日历账户,存在则返回第一个账户的Id，否则返回-1
     */
    private static int checkCalendarAccount(Context context) {
        int result = -1;
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_URL),
                null, null, null, null);
        // ContentResolver.query returns null when the provider is unavailable; the result then
        // stays -1.
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return result;
        }
        try {
            int count = cursor.getCount();   //获取当前游标Cursor的所有数据总数
            //游标移至第一条，取Id列的值
            if (count > 0) {
                cursor.moveToFirst();
                // Takes the _ID of the first row whatever account owns it, so an existing calendar
                // on the device is reused before this app's own account is ever created.
                result = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID));
            }
        } catch (Exception e) {
            // Any failure while reading the row, such as getColumnIndex returning -1 for a missing
            // column, yields -1.
            result = -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 向系统日历添加日历账户，账户创建成功则返回账户id，否则返回-1
     */
    private static long addCalendarAccount(Context context) {
        // Returns -1 when another calendar operation holds the busy flag;
        // checkAndAddCalendarAccount then reports failure.
        if (isCalendarHandle) {
            return -1;
        }
        isCalendarHandle = true;
        //参数配置值
        TimeZone timeZone = TimeZone.getDefault();   //获取时区配置
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE);
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);  //角色，拥有者权限
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse(CALENDER_URL);
        // The provider only allows inserts into the calendars table from a sync adapter, so the
        // URI carries caller_is_syncadapter with the matching account name and type.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build();

        Uri result = context.getContentResolver().insert(calendarUri, value);
        isCalendarHandle = false;
        // parseId reads the trailing row id of the returned URI; for example, .../calendars/5
        // gives 5.
        return result != null ? ContentUris.parseId(result) : -1;  //如果插入成功，返回账户Id，否则为-1
    }

    /**
     * 向指定日历添加事件
     * @param courseModelList 课程列表
     * @param hasAlarm 是否提前提醒
     */
    public static boolean addCalendarEvent(Context context, ArrayList<CourseModel> courseModelList, boolean hasAlarm) {
        boolean isAdded = false;
        if (context == null) {
            return isAdded;
        }
        try {
            // Account lookup or creation runs before the busy check. If it fails (-1) or another
            // operation holds the flag, the method returns false without inserting anything.
            long calId = checkAndAddCalendarAccount(context);    //检查是否存在现有账户，无则创建并返回
            if (calId < 0 || isCalendarHandle) {  //账户获取失败或正在处理中
                return isAdded;
            }
            isCalendarHandle = true;
            // A null list throws inside the try and ends in the catch with false. An exception on
            // one course stops the remaining courses, while events already inserted stay in the
            // calendar and the result is false.
            for (CourseModel courseModel : courseModelList) {
                //获取时间戳，便于计算开始及结束时间，需要转化为Calendar对象
                Calendar calendar = Calendar.getInstance();
                // Start and end are read into Joda DateTime in the default zone; the Calendar
                // round trip hands back the same epoch milliseconds, which the provider stores in
                // DTSTART and DTEND.
                DateTime startDateTime = new DateTime(courseModel.getStartTime(), DateTimeZone.getDefault());
                long start = startDateTime.getMillis();  //开始时间毫秒值
                calendar.setTimeInMillis(start);
                start = calendar.getTime().getTime();

                DateTime endDateTime = new DateTime(courseModel.getEndTime(), DateTimeZone.getDefault());
                long end = endDateTime.getMillis();  //结束时间毫秒值
                calendar.setTimeInMillis(end);
                end = calendar.getTime().getTime();

                String instrumentName = courseModel.getInstrument().getName();
                String courseType = courseModel.getFormatCourseType();
                //教师称呼判定
                String teacherNickName = courseModel.getTeacher().getNickname();
                // Adds the teacher suffix only when the nickname lacks it; a null nickname throws
                // and ends in the catch.
                if (!teacherNickName.contains("老师")){
                    teacherNickName += "老师";
                }
                // The title states a two-hour lead, which matches the 120-minute reminder written
                // below; the two must change together.
                String eventTitle = "【小练咖】" + teacherNickName +"的 " + courseModel.getFormatStartTime() + " " + instrumentName + " " + courseType + "将于两小时后开始，请提前3分钟进入教室。";
                String courseIntro = "课程：" + courseModel.getFormatCourseDay() + " " + courseModel.getFormatMinute() + " " +instrumentName + "课。ID：" + courseModel.getId();
                ContentValues value = new ContentValues();   //日历事件的标题、账户、开始和结束时间
                value.put(CalendarContract.Events.TITLE, eventTitle);
                // For example, course id 57 gives a tag of PREFIX_CALENDAR_ID followed by 57, and
                // the delete methods compare against this exact string.
                value.put(CalendarContract.Events.ORIGINAL_ID, PREFIX_CALENDAR_ID + courseModel.getId());  //目标事件的Id，便于删除
                value.put(CalendarContract.Events.CALENDAR_ID, calId);
                value.put(CalendarContract.Events.DTSTART, start);
                value.put(CalendarContract.Events.DESCRIPTION, courseIntro);
                value.put(CalendarContract.Events.DTEND, end);
                // Without hasAlarm, the HAS_ALARM column is left to the provider's default and no
                // reminder row is written.
                if (hasAlarm) {
                    value.put(CalendarContract.Events.HAS_ALARM, 1);
                }
                // DTSTART and DTEND are absolute epoch milliseconds, so this fixed zone name does
                // not move the event's instant.
                value.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai");
                Uri newEvent = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), value);
                // A null result means the insert was refused: that course is skipped with no
                // reminder, and the rest of the batch carries on.
                if (newEvent != null) {
                    long id = ContentUris.parseId(newEvent); //新创建的日历事件ID
                    if (hasAlarm) {
                        //为事件添加提醒
                        ContentValues reminderValues = new ContentValues();
                        reminderValues.put(CalendarContract.Reminders.EVENT_ID, id);
                        // MINUTES counts back from DTSTART, so an event at 19:00 alerts at 17:00.
                        reminderValues.put(CalendarContract.Reminders.MINUTES, 60 * 2);// 提前两小时提醒
                        reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                        context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), reminderValues);
                    }
                }
            }
            isCalendarHandle = false;
            // Becomes true once the loop finishes, even if some inserts returned null.
            isAdded = true;
        } catch (Exception e) {
            Log.e("CalendarUtils", e.getMessage());
            isCalendarHandle = false;
        }
        return isAdded;
    }

    /**
     * 删除日历事件,找日历事件Id，不是日历帐号的序号
     */
    public static void deleteCalendarEvent(Context context, ArrayList<Integer> courseIdList) {
        if (context == null || courseIdList == null) {
            return;
        }
        // Queries every event row across all calendars and filters by tag in Java, not with a
        // selection.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL),
                null, null, null, null);
        if (cursor == null){
            if (cursor != null ){
                cursor.close();
            }
            isCalendarHandle = false;
            return;
        }
        // Same busy check as addCalendarEvent: if the flag is set, the cursor is closed and
        // nothing is deleted.
        if (isCalendarHandle) {
            cursor.close();
            return;
        }
        try {
            isCalendarHandle = true;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String itemId;
                do {
                    itemId = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.ORIGINAL_ID));
                    // Each row is compared against every course id, so the work grows as rows
                    // times ids.
                    for (Integer courseId : courseIdList) {
                        String id = PREFIX_CALENDAR_ID + courseId;
                        if (!TextUtils.isEmpty(id)) {
                            // equals returns false for a null ORIGINAL_ID, so untagged events
                            // never match.
                            if (id.equals(itemId)) {
                                int eventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                                Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), eventId);
                                int rows = context.getContentResolver().delete(deleteUri, null, null);  //按事件_id删除日历事件
                                if (rows < 1) {
                                    Log.e("CalendarUtils", "日历事件删除失败：$itemId");
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        }finally {
            // There is no catch, so a provider exception still closes the cursor and clears the
            // flag here, then propagates to the caller.
            if (cursor != null) {
                cursor.close();
            }
            isCalendarHandle = false;
        }
    }

    /**
     * 删除所有课程日历事件
     */
    public static void deleteCalendarAllEvent(Context context) {
        if (context == null) {
            return;
        }
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL),
                null, null, null, null);
        if (cursor == null){
            if (cursor != null ){
                cursor.close();
            }
            isCalendarHandle = false;
            return;
        }
        if (isCalendarHandle) {
            cursor.close();
            return;
        }
        try {
            isCalendarHandle = true;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String itemId;
                do {
                    itemId = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.ORIGINAL_ID));
                    //只删除带有本应用前缀的事件
                    if (itemId != null && itemId.startsWith(PREFIX_CALENDAR_ID)) {
                        int eventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), eventId);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);  //按事件_id删除日历事件
                        if (rows < 1) {
                            Log.e("CalendarUtils", "日历事件删除失败：$itemId");
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, unlike the id-based delete; rows deleted before
            // the failure stay deleted.
            Log.e("CalendarUtils", "日历事件删除失败：$itemId");
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            isCalendarHandle = false;
        }
    }


    /**
     * 删除与指定时间段重叠的课程日历事件
     */ 
    public void deleteCalendarEvent(Context context, long startDate, long endDate, DeleteCalendarCallBack deleteCalendarCallBack) {
        // Unlike the other methods, this is an instance method. Every exit, whether from a null
        // context, a null cursor, the busy flag, success or an exception, calls onDeleteComplete,
        // so the callback must be non-null.
        if (context == null) {
            deleteCalendarCallBack.onDeleteComplete();
            return;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL),
                    null, null, null, null);
            if (cursor == null) {
                deleteCalendarCallBack.onDeleteComplete();
                return;
            }
            if (isCalendarHandle) {
                cursor.close();
                deleteCalendarCallBack.onDeleteComplete();
                return;
            }
            isCalendarHandle = true;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String itemId;
                long dateEnd;
                long dtstart;
                do {
                    itemId = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.ORIGINAL_ID));
                    // The raw column names are the same as Events.DTSTART and Events.DTEND.
                    dtstart = cursor.getLong(cursor.getColumnIndex("dtstart"));
                    dateEnd = cursor.getLong(cursor.getColumnIndex("dtend"));
                    // Half-open overlap test. With a range of 10:00–12:00, an event from 11:30 to
                    // 13:00 is deleted, but one from 12:00 to 13:00 is kept because its start is
                    // not before the range end. A null dtend reads as 0 and never matches.
                    if (dateEnd > startDate && dtstart < endDate && itemId != null && itemId.startsWith(PREFIX_CALENDAR_ID)) {
                        int eventId = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID));
                        Uri deleteUri = ContentUris.withAppendedId(Uri.parse(CALENDER_EVENT_URL), eventId);
                        int rows = context.getContentResolver().delete(deleteUri, null, null);
                        if (rows < 1) {
                            Log.e("CalendarUtils", "日历事件删除失败：$eventId");
                        }
                    }
                } while (cursor.moveToNext());
            }
            // The flag is cleared before the callback runs, so the callback may start another
            // calendar operation.
            isCalendarHandle = false;
            if (cursor != null) {
                cursor.close();
            }
            deleteCalendarCallBack.onDeleteComplete();
        } catch (Exception e) {
            // On failure, the cursor is closed and the flag cleared before the callback, so a
            // retry started from the callback is not blocked.
            if (cursor != null) {
                cursor.close();
            }
            isCalendarHandle = false;
            deleteCalendarCallBack.onDeleteComplete();
        }
    }

    /**
     * Package-private, so only code in this package can implement it; it is called when the range
     * deletion finishes or is skipped.
     */
    interface DeleteCalendarCallBack {
        void onDeleteComplete();
    }
}
