/*
 * Saves an existing order again, both through the server and in the local database. The dhId field
 * carries the order id from CapNhatDonHang into the guiDonHang override, so it must be set before
 * LuuDonHang runs. The override then puts dhId in front of the parameters Save builds and calls
 * updateDonHang. Offline, Save first stores the new content as a fresh local order. That order is
 * then merged into dhId in one transaction, and a second transaction removes it again if the merge
 * fails.
 */
package geso.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * Saves an existing order again: Save's counterpart for an order id. It takes the same ids,
 * discount and customer flags through Save's setters and fields.
 */
public class Update extends Save {

	public Update() {
		super();
	}

	/** The order being saved again, sent first as dhId. */
	private String dhId;

	/**
	 * Sends the order's new lines and promotions to updateDonHang: Save.LuuDonHang's parameters,
	 * built by LuuDonHang itself, with dhId first. Returns what LuuDonHang returns. The previous
	 * result message the screen passes in is not sent, and, as in Save.LuuDonHang, neither are
	 * the accumulation list and the re-apply flag.
	 */
	public String[] CapNhatDonHang(boolean ischeckHDD, MainInfo info, String dhId, List<Sanpham2> spList,
			List<Ctkhuyenmai> khuyenmaiList, String ngaydonhang, List<Ctkhuyenmai> tichluyList, boolean isApLaiTL,
			String tonggiatriDB, String message, boolean ischeck, String ISkho_fk, String tiengiamtru, String ghichuDB,
			String listtichLuyDB, String ctkmDiemFK, String soDiemCtkm) {
		// This must come before LuuDonHang, because guiDonHang reads the field while LuuDonHang is
		// still running.
		this.dhId = dhId;
		return LuuDonHang(ischeckHDD, info, spList, khuyenmaiList, ngaydonhang, tichluyList, isApLaiTL,
				tonggiatriDB, ischeck, ISkho_fk, tiengiamtru, ghichuDB, listtichLuyDB, ctkmDiemFK, soDiemCtkm);
	}

	/**
	 * Widens Save's parallel name and value arrays by one slot at the front. For example, names
	 * {a, b} with datas {x, y} become {dhId, a, b} and {dhId's value, x, y}. The result of
	 * getDataTableFromService is returned unchanged, including the null it gives on a fault.
	 */
	@Override
	SoapObject guiDonHang(MainInfo info, String[] names, String[] datas) {
		// Both arrays grow by one, so names and datas must already have equal lengths for each
		// name to stay paired with its value.
		String[] n = new String[names.length + 1], d = new String[datas.length + 1];
		n[0] = "dhId";
		d[0] = dhId;
		System.arraycopy(names, 0, n, 1, names.length);
		System.arraycopy(datas, 0, d, 1, datas.length);
		return Model.getDataTableFromService("updateDonHang", info.url, n, d, "Update", "Cập nhật đơn hàng", 0);
	}

	/**
	 * Saves the new content of local order dhId. Save.LuuDonHang_Offline first stores it as a
	 * fresh order (lines, promotions and their stock deductions); then, in one transaction, the
	 * old lines and promotions of dhId give their stock back and are deleted, the fresh rows are
	 * moved under dhId, dhId's header takes the new date, discount and total, and the fresh header
	 * is deleted. If that second step fails, the fresh order is undone the same way and dhId is
	 * left as it was. Returns {"1"|"0", message, dhId}.
	 */
	public String[] CapNhatDonHang_Offline(Context context, MainInfo info, String dhId, List<Sanpham2> spList,
			List<Ctkhuyenmai> khuyenmaiList, String ngaydonhang, List<Ctkhuyenmai> tichluyList, boolean isApLaiTL,
			String tonggiatriDB) {
		// This first save runs and commits on its own. When it succeeds, kq[2] holds the id of the
		// fresh order the merge below works from.
		String[] kq = LuuDonHang_Offline(context, info, spList, khuyenmaiList, ngaydonhang, tichluyList, isApLaiTL,
				tonggiatriDB);
		// Nothing has touched dhId at this point, so the failure is reported with dhId as the
		// third entry rather than any fresh id.
		if (!kq[0].equals("1"))
			return new String[] { "0", kq[1], dhId };
		String newId = kq[2];
		String dangnhap = info.TenDangNhap;

		ODBH.info = info;
		// One ODBH instance serves both the merge and the undo transaction, and it is closed only
		// once, after both.
		ODBH db = new ODBH(context);
		String msg;
		db.beginTransaction();
		try {
			SQLiteDatabase sql = db.getWritableDatabase();
			// The old rows must give their stock back before they are deleted, because the stock
			// updates sum the very rows being removed.
			traLaiVaXoaDong(sql, dhId, dangnhap);

			ContentValues fk = new ContentValues();
			fk.put("DONHANG_FK", dhId);
			// The fresh rows are matched by their own order id together with the login, so rows of
			// the same id under another login are left alone.
			String[] moi = { newId, dangnhap };
			sql.update("U_DONHANG_SP", fk, "DONHANG_FK = ? AND DANGNHAP = ?", moi);
			sql.update("U_DONHANG_CTKM_TRAKM", fk, "DONHANG_FK = ? AND DANGNHAP = ?", moi);

			ContentValues header = new ContentValues();
			header.put("NGAYNHAP", ngaydonhang);
			// chietkhau is the discount field inherited from Save and set through its setters. VAT
			// is written as 0 whatever dhId held before.
			header.put("CHIETKHAU", chietkhau);
			header.put("TONGGIATRI", tonggiatriDB);
			header.put("VAT", "0");
			// Anything other than exactly one matching header means dhId does not exist for this
			// login. The throw skips commit, so the row moves and stock returns above are rolled
			// back.
			if (sql.update("U_DONHANG", header, "PK_SEQ = ? AND DANGNHAP = ?", new String[] { dhId, dangnhap }) != 1)
				throw new IllegalStateException("không tìm thấy đơn hàng " + dhId);
			// Only the fresh header goes here. dhId's header keeps the columns not set above, such
			// as its customer and distributor.
			sql.delete("U_DONHANG", "PK_SEQ = ? AND DANGNHAP = ?", moi);
			db.commit();
			msg = null;
		} catch (Exception e) {
			Log.d("Update", "CapNhatDonHang_Offline: " + e.getMessage());
			msg = "Xảy ra lỗi khi cập nhật đơn hàng (" + e.getMessage() + ")";
		} finally {
			db.endTransaction();
		}

		// After a rollback the fresh rows are still filed under newId, so this undo finds them,
		// returns their stock and deletes them with their header. A failure here is only logged,
		// and the result is still "0" with the merge's message.
		if (msg != null) {
			db.beginTransaction();
			try {
				SQLiteDatabase sql = db.getWritableDatabase();
				// traLaiVaXoaDong reads the header to find the distributor, so it has to run
				// before the header delete on the next line.
				traLaiVaXoaDong(sql, newId, dangnhap);
				sql.delete("U_DONHANG", "PK_SEQ = ? AND DANGNHAP = ?", new String[] { newId, dangnhap });
				db.commit();
			} catch (Exception e) {
				Log.d("Update", "CapNhatDonHang_Offline, undo " + newId + ": " + e.getMessage());
			} finally {
				db.endTransaction();
			}
		}
		db.DBClose();
		return msg != null ? new String[] { "0", msg, dhId }
				: new String[] { "1", "Cập nhật đơn hàng thành công!\nSố đơn hàng: " + dhId, dhId };
	}

	/**
	 * Gives back the stock that Save.LuuDonHang_Offline took for order id (HIENHUU for the lines
	 * and for gifts of a programme in warehouse 100000, avaiKM for other gifts), then deletes the
	 * order's lines and promotion rows. The header stays.
	 */
	private static void traLaiVaXoaDong(SQLiteDatabase sql, String id, String dangnhap) {
		// Limits SANPHAM to the rows of this login and of the order's distributor, taken from the
		// header, whose ids appear in the table put in for %s. The header must therefore still
		// exist when this runs.
		String sanphamCuaDon = " WHERE DANGNHAP = ? AND NPP_FK = (SELECT NPP_FK FROM U_DONHANG WHERE PK_SEQ = ? AND DANGNHAP = ?) "
				+ "AND PK_SEQ IN (SELECT SANPHAM_FK FROM %s WHERE DONHANG_FK = ? AND DANGNHAP = ?)";
		// One array serves all three statements, because each has the same seven placeholders in
		// the same order. They are the order and login for the sum, the login for SANPHAM, the
		// order and login for the header lookup, and the order and login for the IN list.
		Object[] args = { id, dangnhap, dangnhap, id, dangnhap, id, dangnhap };

		// The sum needs no IFNULL, because the WHERE clause only keeps products that have at least
		// one line. For example, two lines of 3 and 2 for a product add 5 to its HIENHUU.
		sql.execSQL("UPDATE SANPHAM SET HIENHUU = HIENHUU + (SELECT SUM(S.SOLUONG) FROM U_DONHANG_SP S "
				+ "WHERE S.DONHANG_FK = ? AND S.DANGNHAP = ? AND S.SANPHAM_FK = SANPHAM.PK_SEQ)"
				+ String.format(sanphamCuaDon, "U_DONHANG_SP"), args);

		// IFNULL turns "no qualifying gift rows" into 0, which happens when a product's promotion
		// rows are all zero or negative or all in the other warehouse group. Without it the sum
		// would be NULL and HIENHUU would become NULL. Only rows with SOLUONG > 0 count as gifts,
		// and %s picks "=" or "<>" against warehouse 100000.
		String tangKM = "(SELECT IFNULL(SUM(K.SOLUONG), 0) FROM U_DONHANG_CTKM_TRAKM K "
				+ "INNER JOIN CTKM C ON C.PK_SEQ = K.CTKM_FK AND C.DANGNHAP = K.DANGNHAP "
				+ "WHERE K.DONHANG_FK = ? AND K.DANGNHAP = ? AND K.SANPHAM_FK = SANPHAM.PK_SEQ AND K.SOLUONG > 0 "
				+ "AND C.KHO_FK %s 100000)";
		sql.execSQL("UPDATE SANPHAM SET HIENHUU = HIENHUU + " + String.format(tangKM, "=")
				+ String.format(sanphamCuaDon, "U_DONHANG_CTKM_TRAKM"), args);
		// This is the same sum with "<>", so every gift quantity goes back to exactly one of
		// HIENHUU or avaiKM.
		sql.execSQL("UPDATE SANPHAM SET avaiKM = avaiKM + " + String.format(tangKM, "<>")
				+ String.format(sanphamCuaDon, "U_DONHANG_CTKM_TRAKM"), args);

		// These deletes come only after all three stock updates, because those updates read these
		// rows.
		String[] don = { id, dangnhap };
		sql.delete("U_DONHANG_SP", "DONHANG_FK = ? AND DANGNHAP = ?", don);
		sql.delete("U_DONHANG_CTKM_TRAKM", "DONHANG_FK = ? AND DANGNHAP = ?", don);
	}
}
