/*
 * Loads and removes the accumulation payments of an order, either through the web service or in
 * the local U_DUYETTRAKHUYENMAI_DONHANG table. Each payment is returned as a Ctkhuyenmai whose
 * tkmId is the key that removal needs. Online that key is the server's TichLuyId and offline it is
 * the local ROWID, so an id from one path only works with the matching XoaTichLuy variant. Every
 * method returns a value rather than throwing.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Accumulation (tích lũy) payments applied to an order, as Ctkhuyenmai entries whose TL fields
 * (schemeTL, loaiTL, vatTL, chietkhauTL, tienthueTL, thanhtienTL) carry the payment; tkmId holds
 * the id that XoaTichLuy takes.
 */
public class TichLuy {

	/**
	 * The accumulation payments of order dh from initTichLuy_DH (parameter dhId), a DataSet with
	 * one row per payment: TichLuyId, Scheme, Loai, VAT, ChietKhau and, when present, TienThue and
	 * ThanhTien. An empty list when the call fails; never null.
	 */
	public static List<Ctkhuyenmai> getAllTichLuy_TheoDH(MainInfo info, DonhangList dh) {
		List<Ctkhuyenmai> list = new ArrayList<Ctkhuyenmai>();
		SoapObject rows = Model.getDataTableFromService("initTichLuy_DH", info.url, new String[] { "dhId" },
				new String[] { dh.getId() }, "TichLuy", "Tải tích lũy của đơn hàng " + dh.getId(), 0);
		if (rows == null)
			return list;
		try {
			for (int i = 0; i < rows.getPropertyCount(); i++) {
				SoapObject row = (SoapObject) rows.getProperty(i);
				Ctkhuyenmai tl = new Ctkhuyenmai();
				// TichLuyId and Scheme are required. A row missing either throws, and the catch
				// empties the whole list.
				tl.setTkmId(SanPham.text(row, "TichLuyId", null));
				tl.schemeTL = SanPham.text(row, "Scheme", null);
				// The scheme is written both to the TL field and to the general scheme field, so
				// screens reading either one see it.
				tl.setScheme(tl.schemeTL);
				tl.loaiTL = SanPham.text(row, "Loai", "");
				tl.vatTL = SanPham.text(row, "VAT", "");
				tl.chietkhauTL = SanPham.text(row, "ChietKhau", "");
				// Tax and total are optional and default to "".
				tl.tienthueTL = SanPham.text(row, "TienThue", "");
				tl.thanhtienTL = SanPham.text(row, "ThanhTien", "");
				list.add(tl);
			}
		} catch (Exception e) {
			Log.d("TichLuy", "getAllTichLuy_TheoDH: " + e.getMessage());
			list.clear();
		}
		return list;
	}

	/**
	 * The payments stored on the device for order dh (U_DUYETTRAKHUYENMAI_DONHANG): the table
	 * keeps only the amount, which goes to chietkhauTL and thanhtienTL; the row id goes to tkmId.
	 * Every caller passes true for the last argument and no variant reads it. Never null.
	 */
	public static List<Ctkhuyenmai> getAllTichLuy_TheoDH_Offline(Context context, MainInfo info, DonhangList dh,
			boolean unused) {
		List<Ctkhuyenmai> list = new ArrayList<Ctkhuyenmai>();
		// Sets the shared ODBH.info for the helper. The query itself filters only by order id.
		ODBH.info = info;
		ODBH db = new ODBH(context);
		Cursor c = null;
		try {
			// The ROWID becomes tkmId, which XoaTichLuy_Offline matches on when it deletes. ORDER
			// BY ROWID keeps payments in insertion order.
			c = db.getReadableDatabase().rawQuery(
					"SELECT ROWID, THANHTOAN FROM U_DUYETTRAKHUYENMAI_DONHANG WHERE DONHANG_FK = ? ORDER BY ROWID",
					new String[] { dh.getId() });
			while (c.moveToNext()) {
				Ctkhuyenmai tl = new Ctkhuyenmai();
				tl.setTkmId(c.getString(0));
				// A NULL amount reads as "0". Scheme, type, VAT and tax are not stored locally, so
				// they stay at Ctkhuyenmai's defaults.
				tl.chietkhauTL = c.isNull(1) ? "0" : c.getString(1);
				tl.thanhtienTL = tl.chietkhauTL;
				list.add(tl);
			}
		} catch (Exception e) {
			Log.d("TichLuy", "getAllTichLuy_TheoDH_Offline: " + e.getMessage());
			list.clear();
		} finally {
			if (c != null)
				c.close();
			db.DBClose();
		}
		return list;
	}

	/**
	 * Removes accumulation payment idtl from order dhId through XoaTichLuy (parameters dhId,
	 * tichluyId; a DataSet whose first row has RESULT and MSG). Returns {RESULT, MSG}, "1" on
	 * success; {"0", message} when the call fails.
	 */
	public static String[] XoaTichLuy(MainInfo info, String dhId, String idtl) {
		SoapObject rows = Model.getDataTableFromService("XoaTichLuy", info.url, new String[] { "dhId", "tichluyId" },
				new String[] { dhId, idtl }, "TichLuy", "Xóa tích lũy", 0);
		if (rows == null)
			return new String[] { "0", "Xảy ra lỗi khi xóa tích lũy: không thể kết nối server!" };
		try {
			// Only the first row is read. No row, or a missing RESULT or MSG column, falls into
			// the generic failure message.
			SoapObject row = (SoapObject) rows.getProperty(0);
			return new String[] { row.getProperty("RESULT").toString(), row.getProperty("MSG").toString() };
		} catch (Exception e) {
			return new String[] { "0", "Xóa tích lũy thất bại!" };
		}
	}

	/** Removes payment row idtl of local order dhId. Returns {"1"|"0", message}. */
	public static String[] XoaTichLuy_Offline(Context context, MainInfo info, String dhId, String idtl) {
		ODBH.info = info;
		ODBH db = new ODBH(context);
		try {
			// Both the order and the row id must match, so an id that belongs to another order
			// deletes nothing.
			int n = db.getWritableDatabase().delete("U_DUYETTRAKHUYENMAI_DONHANG", "DONHANG_FK = ? AND ROWID = ?",
					new String[] { dhId, idtl });
			return n > 0 ? new String[] { "1", "Xóa tích lũy thành công!" }
					: new String[] { "0", "Không tìm thấy tích lũy " + idtl + " của đơn hàng " + dhId + "!" };
		} catch (Exception e) {
			return new String[] { "0", "Xảy ra lỗi khi xóa tích lũy (" + e.getMessage() + ")" };
		} finally {
			// The helper is closed in finally, on every path including the exception.
			db.DBClose();
		}
	}
}
