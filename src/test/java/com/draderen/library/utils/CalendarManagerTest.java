package com.draderen.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.StubCalendarProvider;

@RunWith(RobolectricTestRunner.class)
public class CalendarManagerTest {

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(StubCalendarProvider.class, CalendarContract.AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    @Test
    public void listsCalendarsAndAddsUpdatesAndDeletesAnEventWithItsReminder() {
        addCalendar("Home");
        List<CalendarManager.CalendarName> calendars = CalendarManager.listSelectedCalendars(context);
        assertEquals(1, calendars.size());
        assertEquals("Home", calendars.get(0).name);

        int event = CalendarManager.addEvent(context, calendars.get(0).id, "Dentist", "Check-up", 1000L, 2000L);
        int reminder = CalendarManager.addReminder(context, event, 15);
        assertEquals("Dentist|Check-up|1000|2000|1", row(Events.CONTENT_URI, event, Events.TITLE,
                Events.DESCRIPTION, Events.DTSTART, Events.DTEND, Events.HAS_ALARM));
        assertEquals(event + "|15", row(Reminders.CONTENT_URI, reminder, Reminders.EVENT_ID, Reminders.MINUTES));

        assertFalse(CalendarManager.updateEvent(context, event, "Dentist 2", "Moved", 3000L, 4000L));
        assertTrue(CalendarManager.updateReminder(context, event, reminder, 30));
        assertEquals("Dentist 2|Moved|3000|4000", row(Events.CONTENT_URI, event, Events.TITLE,
                Events.DESCRIPTION, Events.DTSTART, Events.DTEND));
        assertEquals(event + "|30", row(Reminders.CONTENT_URI, reminder, Reminders.EVENT_ID, Reminders.MINUTES));

        assertTrue(CalendarManager.deleteReminder(context, reminder));
        assertEquals(0, count(Reminders.CONTENT_URI));
        CalendarManager.addReminder(context, event, 5);
        assertTrue(CalendarManager.deleteEventAndItsReminder(context, event));
        assertEquals(0, count(Events.CONTENT_URI));
        assertEquals(0, count(Reminders.CONTENT_URI));
    }

    @Test
    public void deletingAnEventLeavesOtherEventsReminders() {
        int first = CalendarManager.addEvent(context, 0, "First", null, 0, 0);
        int second = CalendarManager.addEvent(context, 0, "Second", null, 0, 0);
        CalendarManager.addReminder(context, first, 10);
        int kept = CalendarManager.addReminder(context, second, 20);
        // No start or end time leaves them unset.
        assertEquals("First|null|null", row(Events.CONTENT_URI, first, Events.TITLE, Events.DTSTART, Events.DTEND));

        assertTrue(CalendarManager.deleteEventAndItsReminder(context, first));
        assertEquals(1, count(Events.CONTENT_URI));
        assertEquals(second + "|20", row(Reminders.CONTENT_URI, kept, Reminders.EVENT_ID, Reminders.MINUTES));
    }

    @Test
    public void missingIdsAndRows() {
        assertEquals(0, CalendarManager.listSelectedCalendars(context).size());
        // A calendar without a name is listed with an empty one.
        addCalendar(null);
        assertEquals("", CalendarManager.listSelectedCalendars(context).get(0).name);

        // No event: no reminder is added; an event id alone sets the alarm but updates no reminder.
        assertEquals(0, CalendarManager.addReminder(context, 0, 10));
        int event = CalendarManager.addEvent(context, 0, "E", "D", 1L, 2L);
        assertFalse(CalendarManager.updateReminder(context, event, 0, 10));
        assertEquals("1", row(Events.CONTENT_URI, event, Events.HAS_ALARM));
        assertFalse(CalendarManager.updateReminder(context, event, 99, 10));

        // No id given counts as deleted; an id that is not there does not.
        assertTrue(CalendarManager.deleteReminder(context, 0));
        assertFalse(CalendarManager.deleteReminder(context, 99));
        assertTrue(CalendarManager.deleteEventAndItsReminder(context, 0));
        assertFalse(CalendarManager.deleteEventAndItsReminder(context, 99));
        assertEquals(1, count(Events.CONTENT_URI));
    }

    private void addCalendar(String name) {
        ContentValues values = new ContentValues();
        values.put(Calendars.CALENDAR_DISPLAY_NAME, name);
        resolver.insert(Calendars.CONTENT_URI, values);
    }

    private String row(android.net.Uri table, int id, String... columns) {
        Cursor c = resolver.query(android.content.ContentUris.withAppendedId(table, id), columns, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < columns.length; i++) {
                sb.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            return sb.toString();
        } finally {
            c.close();
        }
    }

    private int count(android.net.Uri table) {
        Cursor c = resolver.query(table, null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
