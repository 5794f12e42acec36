/*
 * Reads and writes the device calendar provider: it lists calendars, inserts, updates and deletes
 * events, and attaches reminders to events. Every method chooses at run time between the
 * CalendarContract URIs on API 14 and above and a legacy URI whose base getCalendarUriBase finds
 * by probing two provider authorities, with getCalendarCursor running queries against it. Ids flow
 * between methods: addEvent returns the event id that addReminder, updateEvent, updateReminder and
 * deleteEventAndItsReminder take, and addReminder returns the reminder id that updateReminder and
 * deleteReminder take. The methods are static and keep no state, and the list, add, update and
 * delete methods catch their own exceptions, log them through DLog and report failure as 0, false
 * or an empty list.
 */
package com.draderen.library.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Calendar management helper class
 * <br>
 * <br>
 * How to use:<br>
 * Add the following permissions to your manifest file: <br>
 * {@code <uses-permission android:name="android.permission.READ_CALENDAR" />} <br>
 * {@code <uses-permission android:name="android.permission.WRITE_CALENDAR" />} <br>
 */
@SuppressLint("NewApi")
public class CalendarManager {

    // Private constructor to avoid instances of the class.
    private CalendarManager() {

    }

    /**
     * Gets a list of the Calendars for the current user.
     * <br>
     * <br>
     * This method will check if the Build.VERSION is equals to or bigger than 14 and will decide which method use to retrieve the list.
     * In case of Build.VERSION 14 or higher then {@code CalendarContract} will be used and all calendars are listed.
     * Otherwise, we will use a generic method to retrieve the selected calendars from the Calendar uri.
     * <br>
     *
     * @param context application context
     * @return List
     */
    public static List<CalendarName> listSelectedCalendars(Context context) {
        // Returned on every path, so callers get an empty list rather than null when the provider
        // is missing, the query fails or there are no calendars.
        List<CalendarName> tmp = new ArrayList<CalendarName>();
        // Declared outside the try so the finally block can close whichever cursor either branch
        // opened.
        Cursor mCursor = null;
        try {
            int nameColumn;
            int idColumn;

            // API 14 and above query the public calendars table with no selection, so every
            // calendar is listed, selected or not.
            if (Build.VERSION.SDK_INT >= 14) {
                // Support Android 4.0+
                Uri uri = CalendarContract.Calendars.CONTENT_URI;
                String[] projection = new String[]{
                        CalendarContract.Calendars._ID,
                        CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
                };

                // If the resolver returns a null cursor, the getColumnIndex call below throws and
                // the catch turns that into an empty list.
                mCursor = context.getContentResolver().query(uri, projection, null, null, null);
                // Column indexes are looked up once here and reused for every row; a column absent
                // from the cursor gives -1.
                nameColumn = mCursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
                idColumn = mCursor.getColumnIndex(CalendarContract.Calendars._ID);
            } else {
                // Support Android < 4.0
                mCursor = getCalendarCursor(context, new String[]{"_id", "name"}, "selected=1", "calendars");
                // getCalendarCursor returns null when its query is rejected, and this
                // getColumnIndex call then throws into the catch below, again giving an empty
                // list.
                nameColumn = mCursor.getColumnIndex("name");
                idColumn = mCursor.getColumnIndex("_id");
            }

            // moveToFirst is false for an empty result, which is logged as a warning rather than
            // treated as an error.
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    CalendarName cn = new CalendarName();
                    // The cast narrows the provider's long id to the int that CalendarName and the
                    // other methods of this class use.
                    cn.id = (int) mCursor.getLong(idColumn);
                    cn.name = mCursor.getString(nameColumn);
                    // A calendar without a display name gets an empty string, so callers never see
                    // a null name from this list.
                    if (cn.name == null) {
                        cn.name = "";
                    }
                    tmp.add(cn);
                } while (mCursor.moveToNext());
            } else {
                DLog.w("No Calendars");
            }
        } catch (Exception e) {
            DLog.e("Error CalendarManager", e);
            // Calendars read before the failure stay in the list, so a partial list can be
            // returned.
            return tmp;
        } finally {
            // Closing runs on every path; its own try keeps a close failure from replacing the
            // list being returned.
            try {
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            } catch (Exception e) {
                DLog.e(e);
            }
        }
        return tmp;
    }

    /**
     * Add an Event to Calendar
     * <br>
     * <br>
     * This method will check if the Build.VERSION is equals to or bigger than 14 and will decide which method use to add the event.
     * In case of Build.VERSION 14 or higher then {@code CalendarContract} will be used. 
     * Otherwise, we will use a generic method to add the event to the Calendar uri.
     * <br>
     *
     * @param context     application context
     * @param calId       Calendar Id
     * @param title       Event title
     * @param description Event description
     * @param startTime   Event start time.
     * @param endTime     Event end time.
     * @return int The Event id, or 0 on error
     */
    public static int addEvent(Context context, int calId, String title, String description, long startTime,
            long endTime) {
        // Any failure, including a null URI from insert, ends in the catch and returns 0, so 0
        // means no event was created.
        try {
            ContentValues values = new ContentValues(5);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 14) {
                // Support Android 4.0+
                uri = CalendarContract.Events.CONTENT_URI;

                // The calendar id and time zone are written only on API 14 and above; the legacy
                // branch does not set them.
                values.put(CalendarContract.Events.CALENDAR_ID, calId);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                values.put(CalendarContract.Events.TITLE, title);
                values.put(CalendarContract.Events.DESCRIPTION, description);
                // Zero means the time was not given, so DTSTART is left out of the insert rather
                // than set to the epoch.
                if (startTime != 0) {
                    values.put(CalendarContract.Events.DTSTART, startTime);
                }
                if (endTime != 0) {
                    values.put(CalendarContract.Events.DTEND, endTime);
                }
                // DELETED is written as 0 so the new row is stored as not deleted.
                values.put(CalendarContract.Events.DELETED, 0);
            } else {
                // Support Android < 4.0
                uri = Uri.parse(getCalendarUriBase(context) + "events");

                // The legacy provider is given the same column names, taken from the
                // CalendarContract constants.
                values.put(CalendarContract.Events.TITLE, title);
                values.put(CalendarContract.Events.DESCRIPTION, description);
                if (startTime != 0) {
                    values.put(CalendarContract.Events.DTSTART, startTime);
                }
                if (endTime != 0) {
                    values.put(CalendarContract.Events.DTEND, endTime);
                }
                values.put(CalendarContract.Events.DELETED, 0);
            }

            // insert returns the URI of the new row ending in its id, so a result such as
            // .../events/57 parses to 57.
            Uri result = context.getContentResolver().insert(uri, values);
            return Integer.parseInt(result.getLastPathSegment());
        } catch (Exception e) {
            DLog.e("Error addEventAndReminder", e);
            return 0;
        }
    }

    /**
     * Add an Event Reminder to a Calendar's Event
     * <br>
     * <br>
     * This method first will update the Event to turn on the hasAlarm and then Save the alarm to
     * the reminders table.<br>
     * <br>
     * This method will check if the Build.VERSION is equals to or bigger than 14 and will decide which method use to add the reminder.
     * In case of Build.VERSION 14 or higher then {@code CalendarContract} will be used. Otherwise, we will use a generic method to add the reminder to the Calendar uri.
     * <br>
     *
     * @param context         application context
     * @param eventID         The Event ID that will be modified.
     * @param reminderMinutes The number of minutes before event's start time that the alarm will be show.
     * @return int the Reminder ID that has been inserted, or 0 on error
     */
    public static int addReminder(Context context, int eventID, int reminderMinutes) {
        try {
            // Ids of 0 or below skip all provider work and return 0.
            if (eventID > 0) {
                Uri uri;
                ContentValues values = new ContentValues(2);

                if (Build.VERSION.SDK_INT >= 14) {
                    // Support Android 4.0+
                    uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
                    // HAS_ALARM is set on the event before the reminder row is inserted; if the
                    // later insert fails, the event keeps HAS_ALARM at 1 with no reminder row.
                    values.put(CalendarContract.Events.HAS_ALARM, 1);
                } else {
                    // Support Android < 4.0
                    uri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase(context) + "events"), eventID);
                    values.put(CalendarContract.Events.HAS_ALARM, 1);
                }

                // The number of updated rows is not checked, so a missing event still goes on to
                // the reminder insert.
                context.getContentResolver().update(uri, values, null, null);

                // A fresh ContentValues drops the HAS_ALARM entry, which belongs to the events
                // table and not to reminders.
                values = new ContentValues(1);
                values.put(CalendarContract.Reminders.EVENT_ID, eventID);
                Uri result;
                if (Build.VERSION.SDK_INT >= 14) {
                    // Support Android 4.0+
                    uri = CalendarContract.Reminders.CONTENT_URI;

                    // reminderMinutes is stored as given, with no range check; 15 means 15 minutes
                    // before the event start.
                    values.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                } else {
                    // Support Android < 4.0
                    uri = Uri.parse(getCalendarUriBase(context) + "reminders");
                    values.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                }

                result = context.getContentResolver().insert(uri, values);

                // The reminder id comes from the last segment of the inserted row's URI, as in
                // addEvent.
                return Integer.parseInt(result.getLastPathSegment());
            }
        } catch (Exception e) {
            DLog.e("Error addReminder", e);
        }

        return 0;
    }

    /**
     * Update Events for a Calendar.Events
     * <br>
     * <br>
     * This method will check if the Build.VERSION is equals to or bigger than 14 and will decide which method use to update the event.
     * In case of Build.VERSION 14 or higher then {@code CalendarContract} will be used. 
     * Otherwise, we will use a generic method to update the event in the Calendar uri.
     * <br>
     *
     * @param context     application context
     * @param eventID     Id of Event to be updated
     * @param title       Event title
     * @param description Event description
     * @param startTime   Event Start time
     * @param endTime     Event End Time
     * @return boolean always <b>false</b>
     */
    public static boolean updateEvent(Context context, int eventID, String title, String description, long startTime,
            long endTime) {
        try {
            // Ids of 0 or below leave the provider untouched.
            if (eventID > 0) {
                Uri uri;
                ContentValues values = new ContentValues(5);

                if (Build.VERSION.SDK_INT >= 14) {
                    // Support Android 4.0+
                    uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);

                    // Title and description are always written, so a null argument clears the
                    // stored value instead of keeping it.
                    values.put(CalendarContract.Events.TITLE, title);
                    values.put(CalendarContract.Events.DESCRIPTION, description);
                    // As in addEvent, a zero start or end time leaves that column unchanged.
                    if (startTime != 0) {
                        values.put(CalendarContract.Events.DTSTART, startTime);
                    }
                    if (endTime != 0) {
                        values.put(CalendarContract.Events.DTEND, endTime);
                    }
                    values.put(CalendarContract.Events.DELETED, 0);
                } else {
                    // Support Android < 4.0
                    uri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase(context) + "events"), eventID);

                    values.put(CalendarContract.Events.TITLE, title);
                    values.put(CalendarContract.Events.DESCRIPTION, description);
                    if (startTime != 0) {
                        values.put(CalendarContract.Events.DTSTART, startTime);
                    }
                    if (endTime != 0) {
                        values.put(CalendarContract.Events.DTEND, endTime);
                    }
                    values.put(CalendarContract.Events.DELETED, 0);
                }

                // Exceptions are logged and swallowed, so a caller cannot tell a failed update
                // from a successful one.
                context.getContentResolver().update(uri, values, null, null);
            }
        } catch (Exception e) {
            DLog.e("Error updateEvent", e);
        }

        return false;
    }

    /**
     * Update Events Reminder for a Calendar.Events.Reminder
     * <br>
     * <br>
     * If the eventID is set, the event's {@code hasAlarm} will be set to 1.<br>
     * <br>
     * If the reminderID is set, the minutes of that Calendar Events.Reminders entry will be changed.<br>
     * <br>
     * This method will check if the Build.VERSION is equals to or bigger than 14 and will decide which method use to update the reminder.
     * In case of Build.VERSION 14 or higher then {@code CalendarContract} will be used which implements newer methods. 
     * Otherwise, we will use a generic method to update the reminder in the Calendar uri.
     * <br>
     *
     * @param context         application context
     * @param eventID         The ID reference for the main event
     * @param reminderID      The Id of the Reminder to be updated
     * @param reminderMinutes The new number of minutes before the event's start time
     * @return boolean <b>true</b> if the reminder was updated or <b>false</b> otherwise.
     */
    public static boolean updateReminder(Context context, int eventID, int reminderID, int reminderMinutes) {
        // Only the reminder update decides the result; the event step below never changes it.
        boolean res = false;

        try {
            // The event step and the reminder step are independent and either id may be 0 to skip
            // its step, so eventID 0 with reminderID 9 only changes the minutes of reminder 9.
            if (eventID > 0) {
                Uri uri;
                ContentValues values = new ContentValues(2);

                if (Build.VERSION.SDK_INT >= 14) {
                    // Support Android 4.0+
                    uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);

                    // Besides turning on HAS_ALARM, this writes DELETED as 0 on the event.
                    values.put(CalendarContract.Events.DELETED, 0);
                    values.put(CalendarContract.Events.HAS_ALARM, 1);
                } else {
                    // Support Android < 4.0
                    uri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase(context) + "events"), eventID);
                    values.put(CalendarContract.Events.DELETED, 0);
                    values.put(CalendarContract.Events.HAS_ALARM, 1);
                }

                // The row count here is ignored, and an exception here jumps past the reminder
                // step, leaving the result false.
                context.getContentResolver().update(uri, values, null, null);
            }

            if (reminderID > 0) {
                Uri uri;
                ContentValues values = new ContentValues(1);
                if (Build.VERSION.SDK_INT >= 14) {
                    // Support Android 4.0+
                    uri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminderID);
                    values.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                } else {
                    // Support Android < 4.0
                    uri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase(context) + "reminders"), reminderID);
                    values.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                }

                // update returns the number of rows changed, so true means at least one reminder
                // row matched the id.
                int count = context.getContentResolver().update(uri, values, null, null);

                if (count > 0) {
                    res = true;
                }
            }

        } catch (Exception e) {
            DLog.e("Error updateReminder", e);
        }

        return res;
    }

    /**
     * Delete Events Reminder for a Calendar.Events.Reminder
     * <br>
     * <br>
     * This method will check if the Build.VERSION is equals to or bigger than 14 and will decide which method use to delete the reminder.
     * In case of Build.VERSION 14 or higher then {@code CalendarContract} will be used which implements newer methods. 
     * Otherwise, we will use a generic method to delete the reminder in the Calendar uri.
     * <br>
     *
     * @param context    application context
     * @param reminderID Reminder ID to be deleted
     * @return boolean <b>true</b> if the reminder was deleted or no reminder ID was given, <b>false</b> otherwise.
     */
    public static boolean deleteReminder(Context context, int reminderID) {
        boolean res = false;
        // Starts as true so that a call with no reminder id reports success without touching the
        // provider.
        boolean reminderDeleted = true;

        try {
            if (reminderID > 0) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= 14) {
                    // Support Android 4.0+
                    uri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminderID);
                } else {
                    // Support Android < 4.0
                    uri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase(context) + "reminders"), reminderID);
                }

                int count = context.getContentResolver().delete(uri, null, null);
                // A delete that matches no row, such as an id already removed, gives count 0 and a
                // false result.
                reminderDeleted = count > 0;
            }
            res = reminderDeleted;
        } catch (Exception e) {
            DLog.e("Error deleteReminder", e);
        }

        return res;
    }

    /**
     * Delete an Event and all of its Reminders for a Calendar Event
     * <br>
     * <br>
     * This method will check if the Build.VERSION is equals to or bigger than 14 and will decide which method use to delete the event.
     * In case of Build.VERSION 14 or higher then {@code CalendarContract} will be used which implements newer methods. 
     * Otherwise, we will use a generic method to delete the event in the Calendar uri.
     * <br>
     *
     * @param context application context
     * @param eventID The Event ID that will be deleted.
     * @return boolean <b>true</b> if the event was deleted or no event ID was given, <b>false</b> otherwise.
     */
    public static boolean deleteEventAndItsReminder(Context context, int eventID) {
        // Starts true so eventID 0 or below returns true without any provider call.
        boolean res = true;

        if (eventID > 0) {
            try {
                Uri uri;
                String eventIdColumn;

                if (Build.VERSION.SDK_INT >= 14) {
                    // Support Android 4.0+
                    uri = CalendarContract.Reminders.CONTENT_URI;
                    eventIdColumn = CalendarContract.Reminders.EVENT_ID;
                } else {
                    // Support Android < 4.0
                    uri = Uri.parse(getCalendarUriBase(context) + "reminders");
                    eventIdColumn = CalendarContract.Reminders.EVENT_ID;
                }

                // Reminders go first, matched through a where clause built from the int, so
                // eventID 42 removes every reminder whose event id column equals 42; how many were
                // removed is not checked.
                context.getContentResolver().delete(uri, eventIdColumn + "=" + eventID, null);

                if (Build.VERSION.SDK_INT >= 14) {
                    // Support Android 4.0+
                    uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
                } else {
                    // Support Android < 4.0
                    uri = ContentUris.withAppendedId(Uri.parse(getCalendarUriBase(context) + "events"), eventID);
                }

                // Only this delete decides the result: a missing event row returns false even when
                // reminder rows were removed.
                int count = context.getContentResolver().delete(uri, null, null);

                res = count > 0;
            } catch (Exception e) {
                DLog.e("Error deleteEventAndReminder", e);
                // A failure in either delete makes the result false.
                res = false;
            }
        }

        return res;

    }


    /**
     * Retrieve the Calendar Cursor giving all the parameters. This method will check if the URI is valid.
     * <br>
     * <br>
     * @param context application context
     * @param projection the projection to be added to the query
     * @param selection the selection to be added to the query
     * @param path the path to be added to the query
     * @return Cursor
     */
    public static Cursor getCalendarCursor(Context context, String[] projection, String selection, String path) {

        // The base comes from getCalendarUriBase, which runs its probe queries again on every
        // call.
        Uri calendars = Uri.parse(CalendarManager.getCalendarUriBase(context) + path);
        Cursor c = null;


        try {

            // Only IllegalArgumentException is caught, and it becomes a null return; query can
            // also return null itself, so callers must check for null, while other exceptions
            // reach the caller.
            c = context.getContentResolver().query(calendars, projection, selection, null, null);
        } catch (IllegalArgumentException e) {
            DLog.w("Failed to get provider at [" + calendars.toString() + "]");
        }
        return c;

    }

    /**
     * Gets the path according to the user's device
     * <br>
     * <br>
     * @param context context
     * @return String 
     */
    public static String getCalendarUriBase(Context context) {
        // Stays null when neither probe yields a cursor.
        String base = null;

        Uri calendars = Uri.parse("content://calendar/calendars");
        Cursor managedCursor = null;
        try {
            // A probe succeeds when query returns a cursor without throwing; the cursor is closed
            // at once because only its existence matters, and a null cursor makes close throw into
            // the empty catch.
            managedCursor = context.getContentResolver().query(calendars, null, null, null, null);
            managedCursor.close();
        } catch (Exception e) {
            // No such cursor
        }

        // managedCursor still holds the closed cursor object here, so non-null marks the first
        // probe as successful.
        if (managedCursor != null) {
            base = "content://calendar/";
        } else {
            calendars = Uri.parse("content://com.android.calendar/calendars");
            try {
                managedCursor = context.getContentResolver().query(calendars, null, null, null, null);
                managedCursor.close();
            } catch (Exception e) {
                // No such cursor
            }
            if (managedCursor != null) {
                base = "content://com.android.calendar/";
            }

        }
        // The base ends in a slash, so callers append paths such as events, reminders or calendars
        // directly.
        return base;
    }

    /**
     * Simple class to hold a Calendar name and its id.
     */
    public static class CalendarName {
        /**
         * Int value with the id 
         */
        public int id = 0;
        /**
         * String with the name 
         */
        public String name = null;
    }
}
