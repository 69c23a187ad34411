/*
 * Runs the app's calendar sync against an in-memory calendar provider registered under the
 * com.android.calendar authority, with calendar permissions granted and a user logged in before
 * each test. The provider stores each insert as a row under the first path segment of the URI.
 * Tests read the events, calendars and reminders tables back through rows to check what the app
 * wrote. Sync is started either by launching HomeActivity with the saved preference on, or by
 * bridge actions from an H5 page. Each test polls with waitFor for a toast or a row count before
 * asserting.
 */
package com.mirelin.pianostudy;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.cc.web.container.H5Activity;
import com.mirelin.common.utils.PreferenceHelper;
import com.mirelin.pianostudy.activities.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CalendarSyncTest extends AppTestBase {
    /** Test double for the device calendar (com.android.calendar), which Robolectric lacks: rows in memory per table. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Rows per table name, where the name is the URI's first path segment. The map is guarded
         * by the provider's lock, which every method that touches it holds.
         */
        private final Map<String, List<ContentValues>> tables = new HashMap<>();
        /**
         * Last _id handed out. It is shared by all tables, so ids rise in insertion order across
         * the whole provider; the re-sync test relies on this to tell new events from old ones.
         */
        private long lastId;

        synchronized List<ContentValues> rows(String table) {
            // Returns a copy of the list so callers can iterate while the app keeps inserting. A
            // table never seen before is created empty instead of yielding null.
            return new ArrayList<>(tables.computeIfAbsent(table, t -> new ArrayList<>()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            // Copies the values so later edits by the caller don't reach the stored row, then adds
            // the next _id. For example, the third insert into any table gets _id 3.
            ContentValues row = new ContentValues(values);
            row.put("_id", ++lastId);
            tables.computeIfAbsent(uri.getPathSegments().get(0), t -> new ArrayList<>()).add(row);
            // Strips any query string before appending the id, so the result is the plain table
            // URI ending in /3.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), lastId);
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection, args and order are all ignored, so every row of the table
            // comes back in insertion order.
            List<ContentValues> rows = rows(uri.getPathSegments().get(0));
            // Columns are the union of all rows' keys with _id first. LinkedHashSet keeps that
            // order fixed, so each row's values line up with the header.
            Set<String> columns = new LinkedHashSet<>();
            columns.add("_id");
            for (ContentValues r : rows) columns.addAll(r.keySet());
            MatrixCursor c = new MatrixCursor(columns.toArray(new String[0]));
            for (ContentValues r : rows) {
                List<Object> v = new ArrayList<>();
                // A row that lacks a column gets null in that cell.
                for (String col : columns) v.add(r.get(col));
                c.addRow(v);
            }
            return c;
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] args) {
            // Deletes by the id at the end of the URI and ignores the selection. It answers 1 when
            // a row was removed and 0 otherwise.
            long id = ContentUris.parseId(uri);
            return tables.get(uri.getPathSegments().get(0)).removeIf(r -> r.getAsLong("_id") == id) ? 1 : 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report no rows touched.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private CalendarProvider calendar;

    @Before
    public void deviceCalendar() {
        // Creating the provider under com.android.calendar sends the app's CalendarContract calls
        // to this double.
        calendar = Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar").get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        loggedIn();
    }

    private long start(int lessonId) {
        // Expected dtstart in milliseconds is the server start time plus the lesson's
        // startOffsetMinutes times 60000. For example, an offset of 30 gives startTime + 1800000.
        return server.startTime + server.courses.get(lessonId).get("startOffsetMinutes").getAsLong() * 60000L;
    }

    @Test
    public void homeStartWritesComingLessonsToTheCalendar() {
        PreferenceHelper.applyBoolean("isSyncCalendarEnabled", true);
        HomeActivity home = launch(HomeActivity.class);
        waitFor("sync toast", () -> home.getString(R.string.sync_success).equals(ShadowToast.getTextOfLatestToast()));
        List<ContentValues> events = calendar.rows("events");
        // Lessons 101 and 102 become events in that order, under one created calendar. With only
        // the sync preference set, no reminders are written.
        assertEquals(2, events.size());
        assertEquals("93285712101", events.get(0).getAsString("original_id"));
        assertEquals(start(101), (long) events.get(0).getAsLong("dtstart"));
        assertEquals("93285712102", events.get(1).getAsString("original_id"));
        assertTrue(events.get(1).getAsString("title").startsWith("【小练咖】王老师的 "));
        assertEquals(1, calendar.rows("calendars").size());
        assertEquals(0, calendar.rows("reminders").size());
    }

    @Test
    public void withoutCalendarPermissionHomeAsksForItAndThePageSeesSyncOff() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        PreferenceHelper.applyBoolean("isSyncCalendarEnabled", true);
        HomeActivity home = launch(HomeActivity.class);
        // With permission denied, the home screen requests it with request code 2500.
        assertEquals(2500, shadowOf(home).getLastRequestedPermission().requestCode);
        Intent i = new Intent(home, H5Activity.class);
        i.putExtra("url", server.url() + "/h5/course/fixed");
        H5Activity page = launch(H5Activity.class, i);
        bridge(page, "course_getSyncCalendarSwitch", "{}");
        // Although the preference was stored as true, the page is told sync is off while
        // permission is denied.
        assertFalse(answer(page).getBooleanValue("isSyncCalendarEnabled"));
    }

    @Test
    public void pageSwitchesSyncWithRemindersAndCommitReplacesEvents() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        Intent i = new Intent(home, H5Activity.class);
        i.putExtra("url", server.url() + "/h5/course/fixed");
        H5Activity page = launch(H5Activity.class, i);
        bridge(page, "course_syncCalendarSwitchChanged", "{\"isSyncCalendarEnabled\":true,\"isReminderEnabled\":true}");
        // Turning reminders on writes two reminder rows. The first asks for 120 minutes and the
        // first event is flagged with hasAlarm 1.
        waitFor("reminders", () -> calendar.rows("reminders").size() == 2);
        assertEquals(120, (int) calendar.rows("reminders").get(0).getAsInteger("minutes"));
        assertEquals(1, (int) calendar.rows("events").get(0).getAsInteger("hasAlarm"));

        bridge(page, "course_getSyncCalendarSwitch", "{}");
        assertTrue(answer(page).getBooleanValue("isSyncCalendarEnabled") && answer(page).getBooleanValue("isReminderEnabled"));

        // the plan changed: lesson 102 is gone; committing re-syncs without leaving the old events behind
        synchronized (server) {
            server.courses.remove(102);
        }
        // _id of the old second event. Since ids only grow, a remaining event with a larger id
        // must have been inserted afresh rather than kept.
        long before = calendar.rows("events").get(1).getAsLong("_id");
        bridge(page, "course_commitPlan", "{}");
        waitFor("re-sync", () -> {
            List<ContentValues> e = calendar.rows("events");
            // A single event with an id above before means the commit deleted both old events and
            // inserted lesson 101 again.
            return e.size() == 1 && e.get(0).getAsLong("_id") > before;
        });
        assertEquals("93285712101", calendar.rows("events").get(0).getAsString("original_id"));
    }
}
