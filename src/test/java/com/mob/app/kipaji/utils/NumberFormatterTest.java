package com.mob.app.kipaji.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NumberFormatterTest {

    /** Whole amounts group by thousands; a share keeps one decimal only when it has one. */
    @Test
    public void addCommas() {
        NumberFormatter formatter = new NumberFormatter();
        assertEquals("1,234,567,890", formatter.addCommas(1234567890));
        assertEquals("1,750", formatter.addCommas(1750f));
        assertEquals("1,399.3", formatter.addCommas(1399.3));
    }
}
