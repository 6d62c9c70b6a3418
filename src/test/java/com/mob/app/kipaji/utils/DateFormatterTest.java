package com.mob.app.kipaji.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    /** Server time stamps as shown, and the whole days left of a period (negative once past). */
    @Test
    public void dates() {
        DateFormatter formatter = new DateFormatter();
        assertEquals("Dec 31, 2024", formatter.formatTimeStamp("2024-12-31 23:59:59", "MMM dd, yyyy"));
        assertNull(formatter.formatTimeStamp("31/12/2024", "MMM dd, yyyy"));
        DateTimeFormatter pattern = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        assertEquals(now.toLocalDate().toString(), formatter.getCurDate("yyyy-MM-dd"));
        assertEquals(-2, formatter.getRemainingTime(now.minusDays(2).format(pattern)));
        assertEquals(0, formatter.getRemainingTime("not a date"));
    }
}
