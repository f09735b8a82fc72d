/*
 * Runs DatabaseManager on a Robolectric application context through one device's life. It adds the
 * device, finds it by UID, updates it and removes it. Each step is checked by reading the row back
 * through the static lookups.
 */
package com.tutk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	@Test
	public void addsFindsUpdatesAndRemovesADevice() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseManager db = new DatabaseManager(context);
		// -1 means no row for the UID.
		assertEquals(-1, DatabaseManager.getDbIdByUID(context, "UID1"));

		long id = db.addDevice("Home", "UID1", "pwd1", -1, 0);
		// The lookup returns the same id that addDevice gave.
		assertEquals(id, DatabaseManager.getDbIdByUID(context, "UID1"));
		Cursor list = DatabaseManager.getDeviceList(context);
		assertTrue(list.moveToFirst());
		// In the device list, column 1 holds the UID.
		assertEquals("UID1", list.getString(1));

		db.updateDeviceInfoByDBID(id, "UID1", "Office", "", "", "admin", "pwd2", -1, 1);
		Cursor row = DatabaseManager.getDeviceByUID(context, "UID1");
		assertTrue(row.moveToFirst());
		// In the row from getDeviceByUID, column 1 holds the name and column 2 the password,
		// unlike the list.
		assertEquals("Office", row.getString(1));
		assertEquals("pwd2", row.getString(2));

		db.removeDeviceByUID("UID1");
		// After removal the UID is no longer found and maps to -1 again.
		assertEquals(-1, DatabaseManager.getDbIdByUID(context, "UID1"));
	}
}
