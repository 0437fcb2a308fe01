/*
 * Keeps the older product holder and the loaders that rebuild an order's sale lines, either from a
 * web service DataSet or from the local order tables. Both loaders create each line through
 * Sanpham2.dongDonHang, so quantities and prices are normalized the same way for online and
 * offline orders. SanPhamTra reuses both loaders for return orders. ThongBao, TichLuy and
 * Tuyenbanhang also use text to read DataSet columns.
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
 * The older product holder (id, code, name, stock, price, quantity, promotion scheme, all text),
 * and the loaders that read an existing order's sale lines back as Sanpham2 for the order
 * screen.
 */
public class SanPham {
	private String id = "";
	private String masp = "";
	private String tensp = "";
	private String ton = "";
	private String dongia = "";
	private String soluong = "";
	private String ctkm = "";
	/** Estimated stock, next to the booked stock in Ton. */
	public String tontamtinh = "";

	public SanPham() {
	}

	/**
	 * The sale lines of order dh from initSanPham_DH (parameter dhId), a DataSet with one row per
	 * line: pk_seq, ma, ten, dongia, soluong and, when present, donvi, hienhuu, vat, soluong1,
	 * soluong2, soluongthung. An empty list when the call fails; never null.
	 */
	public static List<Sanpham2> initSanpham2(MainInfo info, DonhangList dh) {
		// The online path sends one parameter, dhId, with the order's id.
		return taiDongDonHang(info, "initSanPham_DH", "dhId", dh.getId());
	}

	/** The sale lines of the locally stored order dh (U_DONHANG_SP); never null. */
	public static List<Sanpham2> initSanpham2_Offline(Context context, MainInfo info, DonhangList dh) {
		// The offline path reads the local tables, using the login in info.
		return docDongDonHang(context, info, dh.getId());
	}

	/** Shared with SanPhamTra, whose return orders use the same reply shape. */
	static List<Sanpham2> taiDongDonHang(MainInfo info, String method, String paramName, String id) {
		List<Sanpham2> list = new ArrayList<Sanpham2>();
		// method and paramName are the two values that change between sales orders and return
		// orders. The label text names the order id.
		SoapObject rows = Model.getDataTableFromService(method, info.url, new String[] { paramName },
				new String[] { id }, "SanPham", "Tải sản phẩm của đơn hàng " + id, 0);
		// A failed call gives an empty list rather than null, so callers can iterate without a
		// check.
		if (rows == null)
			return list;
		try {
			for (int i = 0; i < rows.getPropertyCount(); i++) {
				SoapObject row = (SoapObject) rows.getProperty(i);
				// pk_seq, ma, ten, dongia and soluong have no default, so a row missing any of
				// them throws, and the catch below empties the whole list. The optional columns
				// default as follows: unit and stock to "", VAT to "0", and both case counts to
				// "1", which gives a 1/1 ratio.
				Sanpham2 sp = Sanpham2.dongDonHang(text(row, "pk_seq", null), text(row, "ma", null),
						text(row, "ten", null), text(row, "donvi", ""), text(row, "dongia", null),
						text(row, "soluong", null), text(row, "hienhuu", ""), Model.parseDouble(text(row, "vat", "0")),
						Model.parseDouble(text(row, "soluong1", "1")), Model.parseDouble(text(row, "soluong2", "1")));
				sp.setSoluongThung(text(row, "soluongthung", ""));
				list.add(sp);
			}
		} catch (Exception e) {
			Log.d("SanPham", method + ": " + e.getMessage());
			// The result is all or nothing: one bad row discards every line read before it.
			list.clear();
		}
		return list;
	}

	/**
	 * A DataSet column as text (also for ThongBao and TichLuy); "anyType{}" (an empty element)
	 * reads as "". A missing column gives def, or throws when def is null (the column is required).
	 */
	static String text(SoapObject row, String name, String def) {
		Object value;
		try {
			// getProperty(String) throws a RuntimeException for an absent column, and that is the
			// only case the default covers.
			value = row.getProperty(name);
		} catch (RuntimeException e) {
			if (def == null)
				throw e;
			return def;
		}
		// Surrounding whitespace is dropped, so " 12 " becomes "12".
		String s = value.toString().trim();
		return s.equals("anyType{}") ? "" : s;
	}

	/** Shared with SanPhamTra: the lines of a local order, in the order they were saved. */
	static List<Sanpham2> docDongDonHang(Context context, MainInfo info, String donhangId) {
		List<Sanpham2> list = new ArrayList<Sanpham2>();
		ODBH.info = info;
		ODBH db = new ODBH(context);
		Cursor c = null;
		try {
			// The inner joins keep only lines whose order header and product both exist under the
			// same login, with the product in the order's NPP. Any other line is left out
			// silently. ORDER BY ROWID returns the lines in the order they were inserted.
			c = db.getReadableDatabase().rawQuery(
					"SELECT B.PK_SEQ, B.MA, B.TEN, A.DONGIA, A.SOLUONG, B.HIENHUU, A.THUEVAT, B.SOLUONG1, B.SOLUONG2 "
							+ "FROM U_DONHANG_SP A "
							+ "INNER JOIN U_DONHANG C ON C.PK_SEQ = A.DONHANG_FK AND C.DANGNHAP = A.DANGNHAP "
							+ "INNER JOIN SANPHAM B ON B.PK_SEQ = A.SANPHAM_FK AND B.DANGNHAP = A.DANGNHAP AND B.NPP_FK = C.NPP_FK "
							+ "WHERE A.DONHANG_FK = ? AND A.DANGNHAP = ? ORDER BY A.ROWID",
					new String[] { donhangId, info.TenDangNhap });
			while (c.moveToNext()) {
				// The local query has no unit column, so the unit is always "". A NULL stock gives
				// "", and a NULL case count gives 1, which keeps the ratio defined.
				list.add(Sanpham2.dongDonHang(c.getString(0), c.getString(1), c.getString(2), "", c.getString(3),
						c.getString(4), c.isNull(5) ? "" : c.getString(5), c.getDouble(6),
						c.isNull(7) ? 1 : c.getDouble(7), c.isNull(8) ? 1 : c.getDouble(8)));
			}
		} catch (Exception e) {
			Log.d("SanPham", "docDongDonHang: " + e.getMessage());
			// As with the online loader, a failure returns an empty list rather than the lines
			// read so far.
			list.clear();
		} finally {
			if (c != null)
				c.close();
			db.DBClose();
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMasp() {
		return masp;
	}

	public void setMasp(String masp) {
		this.masp = masp;
	}

	public String getTensp() {
		return tensp;
	}

	public void setTensp(String tensp) {
		this.tensp = tensp;
	}

	public String getTon() {
		return ton;
	}

	public void setTon(String ton) {
		this.ton = ton;
	}

	public String getDongia() {
		return dongia;
	}

	public void setDongia(String dongia) {
		this.dongia = dongia;
	}

	public String getSoluong() {
		return soluong;
	}

	public void setSoluong(String soluong) {
		this.soluong = soluong;
	}

	public String getCtkm() {
		return ctkm;
	}

	public void setCtkm(String ctkm) {
		this.ctkm = ctkm;
	}
}
