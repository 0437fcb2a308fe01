/*
 * Models a product both as a row of the server's product list, parsed from JSON, and as a sale
 * line read back from a saved order. In the second case the line is built by dongDonHang, which
 * SanPham and SanPhamTra call. Private text fields are never null: the defaults are "", and the
 * factories replace nulls. The case ratio is soluong1/soluong2. The class also loads the product
 * groups used to filter the list, always with an "all" entry first. equals is not overridden, so
 * two lines compare equal only when they are the same object.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A product as the order and stock screens handle it: one line of the product list the server
 * sends, and one sale line of an order. Every text field starts as "" and is never null; the
 * case ratio soluong1/soluong2 starts at 1/1. Lists compare lines by identity.
 */
public class Sanpham2 {
	private String id = "";
	private String ma = "";
	private String ten = "";
	/**
	 * Every constructor and factory in this class sets this to the same text as ten.
	 */
	private String tenCoDau = "";
	private String donvitinh = "";
	private String dongia = "";
	private String soluong = "";
	private String soluongThung = "";
	private String scheme = "";
	private String available = "";
	private String nhomsp = "";
	private String cksp = "";
	/**
	 * For example, soluong1 24 and soluong2 1 mean 24 units per case. Both default to 1, so the
	 * ratio is never 0/0.
	 */
	private double soluong1 = 1;
	private double soluong2 = 1;

	/** VAT rate in percent, e.g. 10. */
	public double vat = 0;
	/** Discount rates carried by the customer-stock screen. */
	public double ptCKTT = 0;
	public double ptCKDLN = 0;
	/** Points per unit (order screen), parsed leniently. */
	public String diem = "";
	/** List price shown in the product picker; a number. */
	public String dongiagoc = "0";
	/** Price including VAT, shown when a row's product is replaced. */
	public String tiensauvat = "";

	public Sanpham2() {
	}

	/** The name goes to both the plain and the accented name. */
	public Sanpham2(String id, String ma, String tenCoDau, String dongia, String soluong, String scheme,
			String available, double vat) {
		this.id = id;
		this.ma = ma;
		this.ten = tenCoDau;
		this.tenCoDau = tenCoDau;
		this.dongia = dongia;
		this.soluong = soluong;
		this.scheme = scheme;
		this.available = available;
		this.vat = vat;
	}

	public Sanpham2(String id, String ma, String tenCoDau, String dongia, String soluong, String scheme,
			String available, double ptCKTT, double ptCKDLN, String cksp) {
		// Delegates with VAT 0. Products built this way carry the two discount rates and cksp
		// instead.
		this(id, ma, tenCoDau, dongia, soluong, scheme, available, 0);
		this.ptCKTT = ptCKTT;
		this.ptCKDLN = ptCKDLN;
		this.cksp = cksp;
	}

	/**
	 * A sale line read back from a saved order (SanPham's and SanPhamTra's loaders). Whole
	 * quantities and prices are written without decimals ("2.0" becomes "2"), since the order
	 * screen adds quantities up with Integer.parseInt.
	 */
	static Sanpham2 dongDonHang(String id, String ma, String ten, String donvi, String dongia, String soluong,
			String available, double vat, double soluong1, double soluong2) {
		// nz is applied before soNguyen, so soNguyen never sees null. The scheme is always "" for
		// lines read back from an order.
		Sanpham2 sp = new Sanpham2(nz(id), nz(ma), nz(ten), soNguyen(nz(dongia)), soNguyen(nz(soluong)), "",
				nz(available), vat);
		sp.donvitinh = nz(donvi);
		sp.soluong1 = soluong1;
		sp.soluong2 = soluong2;
		// Both display prices take the already normalized price, so "15000.0" shows as "15000" in
		// all three fields.
		sp.dongiagoc = sp.dongia;
		sp.tiensauvat = sp.dongia;
		return sp;
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	/**
	 * For example, "2.0" parses to 2.0, which equals rint(2.0), so it becomes "2". "2.5" and "abc"
	 * come back unchanged. "" fails to parse and stays "". NaN never equals itself and infinities
	 * are excluded, so both are returned as given.
	 */
	private static String soNguyen(String s) {
		try {
			double d = Double.parseDouble(s);
			return d == Math.rint(d) && !Double.isInfinite(d) ? String.valueOf((long) d) : s;
		} catch (NumberFormatException e) {
			return s;
		}
	}

	/*
	 * The product list replies (getSanphamListDS for an order, getSanphamListDSKK for a
	 * customer's stock) are JSON arrays of objects. Keys, as in the getSanphamList table:
	 * pk_seq, ma, ten, donvi, dongia, soluong, hienhuu (stock), vat, nhomsp (group id, matching
	 * NhomSanPham_getList), soluong1 and soluong2 (units per case = soluong1/soluong2). Optional:
	 * dongiagoc and tiensauvat (both default to dongia), soluongthung, diem, scheme, ptCKTT,
	 * ptCKDLN, cksp. A missing optional key keeps the default.
	 */
	static Sanpham2 fromJson(JSONObject o) throws Exception {
		Sanpham2 sp = new Sanpham2();
		// pk_seq, ma, ten and dongia use getString, so a missing key throws a JSONException. That
		// makes getAllSanpham2DH return an empty list.
		sp.id = o.getString("pk_seq");
		sp.ma = o.getString("ma");
		sp.ten = o.getString("ten");
		sp.tenCoDau = sp.ten;
		sp.donvitinh = o.optString("donvi", "");
		sp.dongia = o.getString("dongia");
		sp.soluong = o.optString("soluong", "");
		// A quantity of "0" is stored as "", so an untouched product shows an empty quantity
		// instead of 0.
		if (sp.soluong.equals("0"))
			sp.soluong = "";
		sp.available = o.optString("hienhuu", "");
		// optDouble gives the default when the key is absent or its value is not a number.
		sp.vat = o.optDouble("vat", 0);
		sp.nhomsp = o.optString("nhomsp", "");
		sp.soluong1 = o.optDouble("soluong1", 1);
		sp.soluong2 = o.optDouble("soluong2", 1);
		// This must run after dongia is set, because both price defaults copy it.
		sp.dongiagoc = o.optString("dongiagoc", sp.dongia);
		sp.tiensauvat = o.optString("tiensauvat", sp.dongia);
		sp.soluongThung = o.optString("soluongthung", "");
		sp.diem = o.optString("diem", "");
		sp.scheme = o.optString("scheme", "");
		sp.ptCKTT = o.optDouble("ptCKTT", 0);
		sp.ptCKDLN = o.optDouble("ptCKDLN", 0);
		sp.cksp = o.optString("cksp", "");
		return sp;
	}

	/** Parses the getSanphamListDS reply; an empty list when it is not a product array. */
	public static List<Sanpham2> getAllSanpham2DH(String json) {
		List<Sanpham2> list = new ArrayList<Sanpham2>();
		try {
			// The whole reply must be a JSON array of objects. A single object, or an element that
			// is not an object, makes the parse fail.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++)
				list.add(fromJson(array.getJSONObject(i)));
		} catch (Exception e) {
			Log.d("Sanpham2", "getAllSanpham2DH: " + e.getMessage());
			// A failure on any element empties the list, so the result is either every product or
			// none.
			list.clear();
		}
		return list;
	}

	/** Parses the getSanphamListDSKK reply; an empty array when it is not a product array. */
	public static Sanpham2[] getAllSanpham2(String json) {
		// Parses through getAllSanpham2DH, so failures give an empty array here too.
		List<Sanpham2> list = getAllSanpham2DH(json);
		return list.toArray(new Sanpham2[0]);
	}

	/**
	 * Product groups as {id, name}, from NhomHang_getList (rows pk_seq, ten). Entry 0 is
	 * {"", "Tất cả"}: an empty group id lists every product. Never null.
	 */
	public static List<String[]> NhomSanPham_getList(MainInfo info) {
		List<String[]> list = new ArrayList<String[]>();
		// The "all" entry is added before the call, so it is there even when the service fails.
		list.add(new String[] { "", "Tất cả" });
		SoapObject rows = Model.getDataTableFromService("NhomHang_getList", info.url,
				new String[] { "nppId", "ddkdId" }, new String[] { info.nppId, info.ddkdId },
				"Sanpham2", "Tải nhóm sản phẩm", 0);
		if (rows == null)
			return list;
		try {
			for (int i = 0; i < rows.getPropertyCount(); i++) {
				SoapObject row = (SoapObject) rows.getProperty(i);
				// pk_seq and ten are required. Unlike the other loaders, a failure keeps the
				// groups read before the error instead of clearing them.
				list.add(new String[] { row.getProperty("pk_seq").toString(), row.getProperty("ten").toString() });
			}
		} catch (Exception e) {
			Log.d("Sanpham2", "NhomSanPham_getList: " + e.getMessage());
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getMa() {
		return ma;
	}

	public void setMa(String ma) {
		this.ma = ma;
	}

	public String getTen() {
		return ten;
	}

	public void setTen(String ten) {
		this.ten = ten;
	}

	public String getTenCoDau() {
		return tenCoDau;
	}

	public String getDonvitinh() {
		return donvitinh;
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

	public String getSoluongThung() {
		return soluongThung;
	}

	public void setSoluongThung(String soluongThung) {
		this.soluongThung = soluongThung;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public String getNhomsp() {
		return nhomsp;
	}

	public double getSoluong1() {
		return soluong1;
	}

	public double getSoluong2() {
		return soluong2;
	}

	public String getCKSP() {
		return cksp;
	}

	public void setDiem(String diem) {
		this.diem = diem;
	}

	@Override
	public String toString() {
		return "Sanpham2{id:" + id + ", ma:" + ma + ", ten:" + ten + ", dongia:" + dongia + ", soluong:" + soluong
				+ ", vat:" + vat + ", diem:" + diem + "}";
	}
}
