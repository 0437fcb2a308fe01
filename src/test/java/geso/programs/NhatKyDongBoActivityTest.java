/*
 * Tests the sync-log screen. Three log rows are written straight into the app's SQLite database,
 * two for the session's login tdv01 and one for another login. The screen must list only tdv01's
 * rows, newest first, with SUCCESS shown as a checkbox.
 */
package geso.programs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.AppTest;
import geso.activity.NhatKyDongBoActivity;
import geso.best.pdaichnhannew.R;
import geso.db.ODBH;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NhatKyDongBoActivityTest extends AppTest {
	private static String cell(TableRow row, int i) {
		return ((TextView) row.getChildAt(i)).getText().toString();
	}

	@Test
	public void showsTheSyncLogOfThisLoginNewestFirst() {
		// Writes through the app's own database helper, so the screen reads the same NHATKYDONGBO
		// table.
		ODBH db = new ODBH(RuntimeEnvironment.getApplication());
		SQLiteDatabase w = db.getWritableDatabase();
		String sql = "INSERT INTO NHATKYDONGBO (DANGNHAP, NGAYGIO, TITLE, SUCCESS, MESSAGE) VALUES (?, ?, ?, ?, ?)";
		w.execSQL(sql, new Object[] { "tdv01", "2024-05-01 07:00", "Đồng bộ xuống", 1, "Xong" });
		// A row for another login, which the screen must leave out.
		w.execSQL(sql, new Object[] { "khac", "2024-05-01 07:30", "Đồng bộ xuống", 1, "Xong" });
		w.execSQL(sql, new Object[] { "tdv01", "2024-05-01 17:00", "Đồng bộ lên", 0, "Mất kết nối" });
		// Closed before the activity starts so the screen opens the database itself.
		db.close();

		NhatKyDongBoActivity a = start(NhatKyDongBoActivity.class,
				new Intent().putExtra("info", DangKyTBKMActivityTest.session()));
		TableLayout table = (TableLayout) a.findViewById(R.id.mainLayout);
		until(() -> table.getChildCount() > 0);
		// Two rows: only tdv01's, the login in DangKyTBKMActivityTest.session.
		assertEquals(2, table.getChildCount());
		TableRow newest = (TableRow) table.getChildAt(0);
		// The first column shows "3", not "2", for the third row inserted, because the other
		// login's row came second.
		assertEquals("3", cell(newest, 0));
		assertEquals("2024-05-01 17:00", cell(newest, 1));
		assertEquals("Đồng bộ lên", cell(newest, 2));
		// SUCCESS 0 leaves the box unticked, while 1 ticks it.
		assertFalse(((CheckBox) newest.getChildAt(3)).isChecked());
		assertEquals("Mất kết nối", cell(newest, 4));
		TableRow first = (TableRow) table.getChildAt(1);
		assertEquals("1", cell(first, 0));
		assertTrue(((CheckBox) first.getChildAt(3)).isChecked());
	}
}
