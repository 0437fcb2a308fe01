/*
 * Turns the sale lines of a return order into small read-only records. It fetches them through
 * SanPham's shared loaders with the return-order service method or the local tables, then keeps
 * only id, code, name, price and quantity. Because the lines pass through Sanpham2.dongDonHang
 * first, whole numbers already arrive without decimals.
 */
package geso.model;

import android.content.Context;

import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a return order: the product id (Save sends the id, not the code, for returns),
 * its code and name, the unit price and the quantity returned, all as text.
 */
public class SanPhamTra {
	private String id = "";
	private String ma = "";
	private String ten = "";
	private String dongia = "";
	private String soluong = "";

	/**
	 * There are no setters, so a line does not change once it is built.
	 */
	public SanPhamTra(String id, String ma, String ten, String dongia, String soluong) {
		this.id = id;
		this.ma = ma;
		this.ten = ten;
		this.dongia = dongia;
		this.soluong = soluong;
	}

	/**
	 * The lines of return order dth from initSanPhamTra_DH (parameter dthId), a DataSet with the
	 * same columns as SanPham.initSanpham2's initSanPham_DH (pk_seq, ma, ten, dongia, soluong).
	 * An empty list when the call fails; never null.
	 */
	public static List<SanPhamTra> initSanpham2(MainInfo info, DontrahangList dth) {
		// Only the service method name and the parameter name differ from the sales-order call. An
		// empty result from the loader gives an empty list here.
		return tuDongDonHang(SanPham.taiDongDonHang(info, "initSanPhamTra_DH", "dthId", dth.getId()));
	}

	/** The lines of the locally stored return order (same tables as sales orders); never null. */
	public static List<SanPhamTra> initSanpham2_Offline(Context context, MainInfo info, DontrahangList dth) {
		// Return orders are read from the same U_DONHANG_SP tables, keyed by the return order's
		// id.
		return tuDongDonHang(SanPham.docDongDonHang(context, info, dth.getId()));
	}

	/**
	 * Unit, stock, VAT and the case ratio of each Sanpham2 are dropped here. The order of the
	 * lines is kept.
	 */
	private static List<SanPhamTra> tuDongDonHang(List<Sanpham2> lines) {
		List<SanPhamTra> list = new ArrayList<SanPhamTra>();
		for (Sanpham2 sp : lines)
			list.add(new SanPhamTra(sp.getId(), sp.getMa(), sp.getTen(), sp.getDongia(), sp.getSoluong()));
		return list;
	}

	public String getId() {
		return id;
	}

	public String getMa() {
		return ma;
	}

	public String getTen() {
		return ten;
	}

	public String getDongia() {
		return dongia;
	}

	public String getSoluong() {
		return soluong;
	}
}
