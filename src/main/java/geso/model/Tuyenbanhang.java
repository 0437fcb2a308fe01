/*
 * Models a sales route and also a row of the route-sales table. It loads the representative's
 * routes through getTuyenBanHangList, parsed by GetSanPham.getAll, and the route sales through the
 * DoanhSoTuyen_GetList DataSet. Both loaders append to a list the caller passes in and never clear
 * it, so the caller decides whether a reload replaces or adds rows. Objects are Serializable,
 * which lets them be passed whole between components.
 */
package geso.model;

import geso.info.MainInfo;

import org.ksoap2.serialization.SoapObject;

import java.io.Serializable;
import java.util.List;

/**
 * A sales route. In the route-sales table the same class carries a row: type "1" is a route's
 * summary, and the two sales figures are last month's and this month's. Route sales come from
 * the server method DoanhSoTuyen_GetList.
 */
public class Tuyenbanhang implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Every field starts as "". The sales loader fills only id, ten, type and the two sales
	 * figures. current, ngayId and tanso are set only through their setters.
	 */
	private String id = "", ten = "", current = "", ngayId = "", tanso = "", type = "",
			dstbThangTruoc = "", dstbThangNay = "";

	/** Parses the getTuyenBanHangList reply (GetSanPham.getAll reads the same JSON); null if it is not a list. */
	public static List<Tuyenbanhang> getAll(String json) {
		return GetSanPham.getAll(json);
	}

	/** Loads the representative's routes of info.nppId into list. */
	public static void getAll(MainInfo info, List<Tuyenbanhang> list) {
		String json = Model.getResultFromService("getTuyenBanHangList", info.url,
				new String[] { "ddkdId", "nppId" }, new String[] { info.ddkdId, info.nppId },
				"Tuyenbanhang", "Tải tuyến bán hàng", 0);
		// When the reply cannot be parsed, null comes back and the list is left as it was.
		List<Tuyenbanhang> kq = getAll(json);
		if (kq != null)
			list.addAll(kq);
	}

	/**
	 * Loads the representative's route sales of info.nppId into list from DoanhSoTuyen_GetList
	 * (ddkdId, nppId), a DataSet with columns tbhId, ten, type, dstbThangTruoc and dstbThangNay:
	 * type "1" rows are a route's summary, type "0" rows a customer of route tbhId. False when the
	 * call fails.
	 */
	public static boolean getDoanhSo(MainInfo info, List<Tuyenbanhang> list) {
		SoapObject rows = Model.getDataTableFromService("DoanhSoTuyen_GetList", info.url,
				new String[] { "ddkdId", "nppId" }, new String[] { info.ddkdId, info.nppId },
				"Tuyenbanhang", "Tải doanh số theo tuyến", 0);
		// A failed call returns false and adds nothing. A successful call with no rows still
		// returns true.
		if (rows == null)
			return false;
		for (int i = 0; i < rows.getPropertyCount(); i++) {
			SoapObject row = (SoapObject) rows.getProperty(i);
			Tuyenbanhang t = new Tuyenbanhang();
			// Every column is optional. A missing route id or name gives "", and a missing sales
			// figure gives "0", so the table can always show a number.
			t.id = SanPham.text(row, "tbhId", "");
			t.ten = SanPham.text(row, "ten", "");
			t.type = SanPham.text(row, "type", "");
			t.dstbThangTruoc = SanPham.text(row, "dstbThangTruoc", "0");
			t.dstbThangNay = SanPham.text(row, "dstbThangNay", "0");
			// Rows are appended in the order the server sends them. Summary rows and customer rows
			// are not grouped here, so their nesting depends on that order.
			list.add(t);
		}
		return true;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTen() {
		return ten;
	}

	public void setTen(String ten) {
		this.ten = ten;
	}

	public String getCurrent() {
		return current;
	}

	public void setCurrent(String current) {
		this.current = current;
	}

	public void setNgayId(String ngayId) {
		this.ngayId = ngayId;
	}

	public void setTanso(String tanso) {
		this.tanso = tanso;
	}

	public String getTanso() {
		return tanso;
	}

	public String getType() {
		return type;
	}

	public String getDstbThangTruoc() {
		return dstbThangTruoc;
	}

	public String getDstbThangNay() {
		return dstbThangNay;
	}
}
