/*
 * Reads the sync log rows that belong to one login from the local database and turns each row into
 * a plain holder with public fields. Every text field starts as "" and success starts false, so a
 * row whose columns are NULL still gives a complete object.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the device's sync log (table NHATKYDONGBO): when a sync ran, what it synced,
 * whether it succeeded and its message.
 */
public class NhatKyDongBo {
	public String pk_seq = "";
	public String ngaygio = "";
	public String title = "";
	public boolean success = false;
	public String message = "";

	/** The log of info's login, newest first; an empty list when there is none or the read fails. */
	public static List<NhatKyDongBo> getList(Context context, MainInfo info) {
		List<NhatKyDongBo> list = new ArrayList<NhatKyDongBo>();
		// ODBH.info is static and shared, so setting it here changes it for every later ODBH user
		// until something else overwrites it.
		ODBH.info = info;
		ODBH db = new ODBH(context);
		Cursor c = null;
		try {
			c = db.getReadableDatabase().rawQuery(
					"SELECT PK_SEQ, NGAYGIO, TITLE, SUCCESS, MESSAGE FROM NHATKYDONGBO WHERE DANGNHAP = ? ORDER BY PK_SEQ DESC",
					new String[] { info.TenDangNhap });
			// Rows come back highest PK_SEQ first, so the list runs from the newest entry to the
			// oldest.
			while (c.moveToNext()) {
				NhatKyDongBo nk = new NhatKyDongBo();
				nk.pk_seq = c.getString(0);
				nk.ngaygio = c.isNull(1) ? "" : c.getString(1);
				nk.title = c.isNull(2) ? "" : c.getString(2);
				// Only the stored value 1 counts as success; 0 and any other number read as
				// failure.
				nk.success = c.getInt(3) == 1;
				nk.message = c.isNull(4) ? "" : c.getString(4);
				list.add(nk);
			}
		} catch (Exception e) {
			Log.d("NhatKyDongBo", "getList: " + e.getMessage());
			// When the read fails partway, the rows already added are thrown away, so a caller
			// never gets a partial log.
			list.clear();
		} finally {
			if (c != null)
				c.close();
			// The cursor and the helper are closed in finally, so both are released on success and
			// on failure.
			db.DBClose();
		}
		return list;
	}

	@Override
	public String toString() {
		return "NhatKyDongBo{pk_seq:" + pk_seq + ", ngaygio:" + ngaygio + ", title:" + title + ", success:" + success
				+ ", message:" + message + "}";
	}
}
