/*
 * Checks CalendarManager against StubCalendarProvider, registered under CalendarContract's
 * authority. Calendars are inserted straight through the ContentResolver, and events and reminders
 * are then handled by CalendarManager. Results are read back with row() for one row by id and
 * count() for a whole table, using the int ids that the add methods return.
 */
package com.draderen.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubCalendarProvider;

@RunWith(RobolectricTestRunner.class)
public class CalendarManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    {
        // The instance initializer runs for each test instance, so every test gets a fresh
        // provider and starts with no rows.
        Robolectric.setupContentProvider(StubCalendarProvider.class, CalendarContract.AUTHORITY);
    }

    @Test
    public void listsCalendarsAndAddsUpdatesAndDeletesAnEventWithItsReminders() {
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Work");
        context.getContentResolver().insert(Calendars.CONTENT_URI, calendar);
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Home");
        context.getContentResolver().insert(Calendars.CONTENT_URI, calendar);
        // Index 1 is the second calendar inserted, which relies on the list keeping insertion
        // order.
        CalendarManager.CalendarName home = CalendarManager.listSelectedCalendars(context).get(1);
        assertEquals("Home", home.name);

        int event = CalendarManager.addEvent(context, home.id, "Dentist", "Check-up", 1000L, 2000L);
        int reminder = CalendarManager.addReminder(context, event, 15);
        // HAS_ALARM already reads 1, because adding the reminder set it on the event.
        assertEquals("Dentist|Check-up|1000|2000|1|" + home.id, row(Events.CONTENT_URI, event));
        assertEquals(event + "|15", row(Reminders.CONTENT_URI, reminder));

        assertFalse(CalendarManager.updateEvent(context, event, "Dentist 2", "Moved", 3000L, 4000L));
        assertTrue(CalendarManager.updateReminder(context, event, reminder, 30));
        // The update changes the title, description and times but keeps the alarm flag and the
        // calendar id.
        assertEquals("Dentist 2|Moved|3000|4000|1|" + home.id, row(Events.CONTENT_URI, event));
        assertEquals(event + "|30", row(Reminders.CONTENT_URI, reminder));

        assertTrue(CalendarManager.deleteReminder(context, reminder));
        assertEquals(0, count(Reminders.CONTENT_URI));
        // The event goes with its reminders; another event's reminder stays.
        CalendarManager.addReminder(context, event, 5);
        int other = CalendarManager.addEvent(context, home.id, "Other", null, 0, 0);
        int kept = CalendarManager.addReminder(context, other, 20);
        // Deleting the event also removes the reminder added to it just above, while the other
        // event's reminder remains.
        assertTrue(CalendarManager.deleteEventAndItsReminder(context, event));
        assertEquals(1, count(Events.CONTENT_URI));
        assertEquals(other + "|20", row(Reminders.CONTENT_URI, kept));
        // No start or end time leaves them unset.
        assertEquals("Other|null|null|null|1|" + home.id, row(Events.CONTENT_URI, other));
    }

    @Test
    public void missingNamesIdsAndRows() {
        context.getContentResolver().insert(Calendars.CONTENT_URI, new ContentValues());
        CalendarManager.CalendarName unnamed = CalendarManager.listSelectedCalendars(context).get(0);
        // A calendar with no display name is listed with an empty name, not a null one.
        assertEquals("", unnamed.name);

        // No event: no reminder; an event id alone sets the alarm but updates no reminder.
        assertEquals(0, CalendarManager.addReminder(context, 0, 10));
        int event = CalendarManager.addEvent(context, unnamed.id, "E", "D", 1L, 2L);
        assertFalse(CalendarManager.updateReminder(context, event, 0, 10));
        // The event's alarm flag is 1 even though updateReminder returned false.
        assertEquals("E|D|1|2|1|" + unnamed.id, row(Events.CONTENT_URI, event));

        // No id given counts as deleted; an id that is not there does not.
        assertTrue(CalendarManager.deleteReminder(context, 0));
        assertFalse(CalendarManager.deleteReminder(context, 99));
        assertTrue(CalendarManager.deleteEventAndItsReminder(context, 0));
        assertFalse(CalendarManager.deleteEventAndItsReminder(context, 99));
    }

    /** An event's title, description, start, end, alarm and calendar, or a reminder's event and minutes. */
    private String row(Uri table, int id) {
        // The columns are chosen by the identity of the table's Uri: the event columns for
        // Events.CONTENT_URI, and the reminder columns for any other table.
        String[] columns = table == Events.CONTENT_URI ? new String[]{Events.TITLE, Events.DESCRIPTION, Events.DTSTART,
                Events.DTEND, Events.HAS_ALARM, Events.CALENDAR_ID} : new String[]{Reminders.EVENT_ID, Reminders.MINUTES};
        // moveToFirst is asserted, so a missing row fails the test instead of throwing later;
        // try-with-resources closes the cursor.
        try (Cursor c = context.getContentResolver().query(ContentUris.withAppendedId(table, id), columns, null, null, null)) {
            assertTrue(c.moveToFirst());
            String row = c.getString(0);
            // Values are joined with |, and a null column appears as "null", as in
            // "Other|null|null|null|1|" followed by the calendar id.
            for (int i = 1; i < columns.length; i++) {
                row += "|" + c.getString(i);
            }
            return row;
        }
    }

    private int count(Uri table) {
        // With no projection and no selection, this counts every row in the table.
        try (Cursor c = context.getContentResolver().query(table, null, null, null, null)) {
            return c.getCount();
        }
    }
}
