/*
 * Runs one Owy through Database end to end: insert and read back every field, update through a
 * second addOwy with the same id, then delete.
 */
package com.tellavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void addsUpdatesGetsChecksAndDeletes() {
        Database database = new Database();
        Owy owy = new Owy(0, "Fiets", "Jan Jansen", new Date(1488672000000L), "/data/fiets.jpg", true);
        owy.id = database.addOwy(owy);
        Owy stored = database.getOwie(owy.id);
        assertEquals("Fiets", stored.title);
        assertEquals("Jan Jansen", stored.ower);
        assertEquals(owy.since, stored.since);
        assertEquals("/data/fiets.jpg", stored.image);
        assertTrue(stored.isDark);
        // With one row stored, the next id has no row and yields null.
        assertNull(database.getOwie(owy.id + 1));

        owy.title = "Racefiets";
        // Because owy now carries its id, addOwy updates the row and returns 1 here, and the count
        // stays at one.
        assertEquals(1, database.addOwy(owy));
        assertEquals(1, database.getOwies().size());
        assertEquals("Racefiets", database.getOwies().get(0).title);
        assertTrue(database.checkOwy(owy));

        database.deleteOwy(owy);
        assertFalse(database.checkOwy(owy));
        assertTrue(database.getOwies().isEmpty());
    }
}
