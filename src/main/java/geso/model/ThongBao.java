/*
 * Models a notice: it loads notices from the server or from the local THONGBAO table, loads their
 * replies, and posts a reply, a read mark or a file download through the web service. Each
 * instance keeps its own id. getTraLoiList, traLoi, daDoc and getFileContentFromServer all send
 * that id, so they should be called on an object filled by getList or getList_Offline. A
 * successful daDoc changes trangThai locally, and traLoi records its outcome in traLoiThanhCong.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice sent to the sales representative: title, text, status ("1" = read) and the name of
 * an attached file ("" or "0" = none), with its replies. The server methods are ThongBao_GetList,
 * ThongBao_DaDoc, ThongBao_GetTraLoiList, ThongBao_TraLoi and ThongBao_GetFile, next to the
 * existing ThongBao_GetThongBaoChuaDoc (unread count).
 */
public class ThongBao {
	private String id = "";
	private String tieude = "";
	private String noiDung = "";
	/**
	 * This starts as "0", so a new object counts as unread until a load or daDoc sets it.
	 */
	private String trangThai = "0";
	/** Attachment file name; "" or "0" when there is none. */
	public String filename = "";
	/**
	 * Only traLoi sets this; it is false until the first reply is sent.
	 */
	private boolean traLoiThanhCong = false;

	public ThongBao() {
	}

	/**
	 * The representative's notices from ThongBao_GetList (ddkdId, nppId), a DataSet with columns
	 * PK_SEQ, TIEUDE, NOIDUNG, TRANGTHAI and optionally FILENAME. An empty list when there are
	 * none; null when the call fails, which the main screen reports as a load error.
	 */
	public List<ThongBao> getList(MainInfo info) {
		SoapObject rows = Model.getDataTableFromService("ThongBao_GetList", info.url,
				new String[] { "ddkdId", "nppId" }, new String[] { info.ddkdId, info.nppId }, "ThongBao",
				"Tải danh sách thông báo", 0);
		// A failed call returns null and a successful call with no rows returns an empty list, so
		// callers can tell a load error from an empty inbox.
		if (rows == null)
			return null;
		List<ThongBao> list = new ArrayList<ThongBao>();
		try {
			for (int i = 0; i < rows.getPropertyCount(); i++) {
				SoapObject row = (SoapObject) rows.getProperty(i);
				ThongBao tb = new ThongBao();
				// PK_SEQ is required. A row without it throws, and the catch returns null for the
				// whole list.
				tb.id = SanPham.text(row, "PK_SEQ", null);
				tb.tieude = SanPham.text(row, "TIEUDE", "");
				tb.noiDung = SanPham.text(row, "NOIDUNG", "");
				// A missing status reads as "0", which is unread.
				tb.trangThai = SanPham.text(row, "TRANGTHAI", "0");
				tb.filename = SanPham.text(row, "FILENAME", "");
				list.add(tb);
			}
		} catch (Exception e) {
			Log.d("ThongBao", "getList: " + e.getMessage());
			// Returning null here also discards the notices parsed before the failure.
			return null;
		}
		return list;
	}

	/**
	 * The notices stored on the device (table THONGBAO) for the login in ODBH.info, all of them
	 * when that is not set. An empty list when there are none; null when the read fails.
	 */
	public List<ThongBao> getList_Offline(Context context) {
		List<ThongBao> list = new ArrayList<ThongBao>();
		// Unlike the other offline loaders, this one does not set ODBH.info. It uses whatever
		// login an earlier call left there.
		ODBH db = new ODBH(context);
		Cursor c = null;
		try {
			String sql = "SELECT PK_SEQ, TIEUDE, NOIDUNG, TRANGTHAI, FILENAME FROM THONGBAO";
			String[] args = null;
			if (ODBH.info != null) {
				// Without a login, the query has no WHERE clause and returns the notices of every
				// login stored on the device.
				sql += " WHERE DANGNHAP = ?";
				args = new String[] { ODBH.info.TenDangNhap };
			}
			c = db.getReadableDatabase().rawQuery(sql + " ORDER BY PK_SEQ DESC", args);
			while (c.moveToNext()) {
				ThongBao tb = new ThongBao();
				tb.id = nz(c.getString(0));
				tb.tieude = nz(c.getString(1));
				tb.noiDung = nz(c.getString(2));
				// Each NULL column becomes "", so a NULL status reads as "" rather than "0".
				tb.trangThai = nz(c.getString(3));
				tb.filename = nz(c.getString(4));
				list.add(tb);
			}
		} catch (Exception e) {
			Log.d("ThongBao", "getList_Offline: " + e.getMessage());
			// A failed read returns null, which matches the online getList.
			list = null;
		} finally {
			if (c != null)
				c.close();
			db.DBClose();
		}
		return list;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The replies from ThongBao_GetTraLoiList (thongbaoId), a DataSet with columns NOIDUNG,
	 * THOIGIAN and TEN, oldest first. A time shorter than 19 characters is padded with spaces,
	 * since the screen cuts it at 19. An empty list when the call fails.
	 */
	public List<ThongBaoTraLoi> getTraLoiList(MainInfo info) {
		List<ThongBaoTraLoi> list = new ArrayList<ThongBaoTraLoi>();
		// The request sends this object's id, so a notice that was never loaded sends "".
		SoapObject rows = Model.getDataTableFromService("ThongBao_GetTraLoiList", info.url,
				new String[] { "thongbaoId" }, new String[] { id }, "ThongBao", "Tải trả lời thông báo", 0);
		if (rows == null)
			return list;
		try {
			for (int i = 0; i < rows.getPropertyCount(); i++) {
				SoapObject row = (SoapObject) rows.getProperty(i);
				// %-19s pads on the right only. A 10-character value gets 9 trailing spaces, and a
				// value longer than 19 characters is kept whole.
				String thoigian = String.format("%-19s", SanPham.text(row, "THOIGIAN", ""));
				list.add(new ThongBaoTraLoi(SanPham.text(row, "NOIDUNG", ""), thoigian, SanPham.text(row, "TEN", "")));
			}
		} catch (Exception e) {
			Log.d("ThongBao", "getTraLoiList: " + e.getMessage());
			list.clear();
		}
		return list;
	}

	/**
	 * Posts a reply through ThongBao_TraLoi (thongbaoId, ddkdId, noidung). The server answers "1"
	 * or a text containing "thành công" on success; getTraLoiThanhCong() then returns true. Returns
	 * the message to show.
	 */
	public String traLoi(MainInfo info, String noidung) {
		String kq = Model.getResultFromService("ThongBao_TraLoi", info.url,
				new String[] { "thongbaoId", "ddkdId", "noidung" }, new String[] { id, info.ddkdId, noidung },
				"ThongBao", "Gửi trả lời thông báo", 0);
		// The flag is overwritten on every call, so it reflects only the latest reply.
		traLoiThanhCong = thanhCong(kq);
		// A plain "1" is replaced by a readable success message. Any other reply, including a
		// success text, is shown as the server sent it.
		return kq.trim().equals("1") ? "Gửi trả lời thành công!" : kq;
	}

	private static boolean thanhCong(String kq) {
		// Both tests use the whole reply: "1" must match exactly after trimming, while "thành
		// công" may appear anywhere and in any letter case.
		return kq.trim().equals("1") || kq.toLowerCase().contains("thành công");
	}

	/** Whether the last traLoi succeeded. */
	public boolean getTraLoiThanhCong() {
		return traLoiThanhCong;
	}

	/**
	 * Tells the server the notice was read (ThongBao_DaDoc: thongbaoId, ddkdId; "1" or a text
	 * with "thành công" on success), and then marks it read here. Returns the server's text.
	 */
	public String daDoc(MainInfo info) {
		String kq = Model.getResultFromService("ThongBao_DaDoc", info.url, new String[] { "thongbaoId", "ddkdId" },
				new String[] { id, info.ddkdId }, "ThongBao", "Đánh dấu đã đọc thông báo", 0);
		// The read mark changes locally only after the server confirms it, so a failed call leaves
		// the notice unread here.
		if (thanhCong(kq))
			trangThai = "1";
		return kq;
	}

	/**
	 * The attachment from ThongBao_GetFile (thongbaoId, filename), sent as Base64 text. An empty
	 * array when the call fails or the text is not Base64.
	 */
	public byte[] getFileContentFromServer(MainInfo info) {
		String kq = Model.getResultFromService("ThongBao_GetFile", info.url, new String[] { "thongbaoId", "filename" },
				new String[] { id, filename }, "ThongBao", "Tải file đính kèm", 0);
		// An error reply from the service wrapper, or an empty element, becomes an empty array
		// before any decoding is tried.
		if (kq.indexOf("Xảy ra lỗi khi") >= 0 || kq.equals("anyType{}"))
			return new byte[0];
		try {
			// Base64.decode throws IllegalArgumentException on bad padding, and that case also
			// gives an empty array.
			return Base64.decode(kq, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	public String getTrangThai() {
		return trangThai;
	}

	public String getTieude() {
		return tieude;
	}

	public String getNoiDung() {
		return noiDung;
	}
}
