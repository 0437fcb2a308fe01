package geso.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import geso.info.MainInfo;

/**
 * The device's offline database. The master tables (customers, products, promotions, display
 * programmes, KPI, purchase history, notices) are filled by the sync-down; the U_ tables hold
 * the orders taken on the device. Every table except KPI, LichSuBanHang and the two per-order
 * payment tables carries the login name in DANGNHAP, so several logins can share the file.
 *
 * Each helper keeps its own connection; callers open one, use it and close it with DBClose().
 * Reads and writes go through the writable database, so a query inside a transaction sees that
 * transaction's rows (Save reads last_insert_rowid() right after its insert).
 */
public class ODBH extends SQLiteOpenHelper {

	/** The session of the last caller; set before each construction (the file is the same for every login). */
	public static MainInfo info;

	static final String DB_NAME = "pdaichnhan.db";
	static final int DB_VERSION = 1;

	/*
	 * Column types: ids and codes compared as numbers are INTEGER; amounts and quantities are
	 * NUMERIC, so "3" and "32010.0" come back from getString as "3" and "32010" (callers parse
	 * some of them with Integer.parseInt); THUEVAT is REAL because the order list divides it by
	 * 100. Names and texts are TEXT.
	 */
	static final String[] SCHEMA = {
		"CREATE TABLE KHACHHANG (PK_SEQ INTEGER, DANGNHAP TEXT, NPP_FK INTEGER, TEN TEXT, DIACHI TEXT, "
			+ "DIENTHOAI TEXT DEFAULT '', DACHUPANH TEXT DEFAULT '0', TRANGTHAI TEXT, TANSO TEXT, "
			+ "XUATKHAU TEXT DEFAULT '0', THANHTOAN NUMERIC DEFAULT 0, LOAINPP TEXT DEFAULT '0', "
			+ "TINHCHIETKHAU TEXT DEFAULT '0', KHONGKYHOPDONG TEXT DEFAULT '0', LAT REAL, LON REAL, UID INTEGER, "
			+ "SERVERID TEXT, EDITED INTEGER DEFAULT 0, EDIT_TT INTEGER DEFAULT 0, EDIT_TUYEN INTEGER DEFAULT 0)",
		"CREATE TABLE KHACHHANG_TUYENBANHANG (DANGNHAP TEXT, KHACHHANG_FK INTEGER, TBH_FK INTEGER, "
			+ "DELETED INTEGER DEFAULT 0, TANSO TEXT, SERVERKHID TEXT, UKHID INTEGER, EDITED INTEGER DEFAULT 0)",
		"CREATE TABLE SANPHAM (PK_SEQ INTEGER, DANGNHAP TEXT, NPP_FK INTEGER, MA TEXT, TEN TEXT, "
			+ "DONGIA NUMERIC DEFAULT 0, HIENHUU NUMERIC DEFAULT 0, avaiKM NUMERIC DEFAULT 0, "
			+ "SOLUONG1 NUMERIC DEFAULT 1, SOLUONG2 NUMERIC DEFAULT 1, TRONGLUONG NUMERIC DEFAULT 0)",
		"CREATE TABLE U_DONHANG (PK_SEQ INTEGER PRIMARY KEY AUTOINCREMENT, DANGNHAP TEXT, NGAYNHAP TEXT, "
			+ "KHACHHANG_FK INTEGER, CHIETKHAU NUMERIC DEFAULT 0, TONGGIATRI NUMERIC DEFAULT 0, VAT NUMERIC DEFAULT 0, "
			+ "NPP_FK INTEGER, TRANGTHAI TEXT DEFAULT '0', GHICHU TEXT DEFAULT '', DADONGBO INTEGER DEFAULT 0)",
		"CREATE TABLE U_DONHANG_SP (DANGNHAP TEXT, DONHANG_FK INTEGER, SANPHAM_FK INTEGER, SOLUONG NUMERIC, "
			+ "DONGIA NUMERIC, CHIETKHAU NUMERIC DEFAULT 0, THUEVAT REAL DEFAULT 0, THANHTIEN NUMERIC DEFAULT 0, "
			+ "TIENVAT NUMERIC DEFAULT 0)",
		"CREATE TABLE U_DONHANG_CTKM_TRAKM (DANGNHAP TEXT, DONHANG_FK INTEGER, CTKM_FK INTEGER, TRAKM_FK INTEGER, "
			+ "SOXUAT NUMERIC, TONGGIATRI NUMERIC, SANPHAM_FK INTEGER, SPMA TEXT, SOLUONG NUMERIC)",
		"CREATE TABLE U_DUYETTRAKHUYENMAI_DONHANG (DONHANG_FK INTEGER, THANHTOAN NUMERIC DEFAULT 0)",
		"CREATE TABLE U_DONHANG_CHIETKHAUBOSUNG (DONHANG_FK INTEGER, THANHTIEN NUMERIC DEFAULT 0)",
		"CREATE TABLE CTKM (PK_SEQ INTEGER, DANGNHAP TEXT, SCHEME TEXT, DIENGIAI TEXT, TUNGAY TEXT, DENNGAY TEXT, "
			+ "LOAICT INTEGER, NGANSACH NUMERIC, KHO_FK INTEGER)",
		"CREATE TABLE CTKM_TRAKM (DANGNHAP TEXT, CTKHUYENMAI_FK INTEGER, TRAKHUYENMAI_FK INTEGER)",
		"CREATE TABLE TKM (PK_SEQ INTEGER, DANGNHAP TEXT, LOAI INTEGER, HINHTHUC INTEGER, TONGLUONG NUMERIC, "
			+ "TONGTIEN NUMERIC, CHIETKHAU NUMERIC)",
		"CREATE TABLE TKM_SP (DANGNHAP TEXT, TRAKHUYENMAI_FK INTEGER, SANPHAM_FK INTEGER, SOLUONG NUMERIC)",
		"CREATE TABLE KHONPP (DANGNHAP TEXT, SANPHAM_FK INTEGER, KHO_FK INTEGER, AVAILABLE NUMERIC DEFAULT 0)",
		"CREATE TABLE CTKM_DKKM (DANGNHAP TEXT, CTKHUYENMAI_FK INTEGER, DKKHUYENMAI_FK INTEGER, PHEPTOAN INTEGER)",
		"CREATE TABLE DKKM (PK_SEQ INTEGER, DANGNHAP TEXT, LOAI INTEGER, ISTHUNG INTEGER DEFAULT 0, "
			+ "TONGLUONG NUMERIC, TONGTIEN NUMERIC)",
		"CREATE TABLE DKKM_SP (DANGNHAP TEXT, DIEUKIENKHUYENMAI_FK INTEGER, SANPHAM_FK INTEGER, SOLUONG NUMERIC)",
		"CREATE TABLE CTTB (PK_SEQ INTEGER, DANGNHAP TEXT, SCHEME TEXT, DIENGIAI TEXT)",
		"CREATE TABLE CTTB_KHACHHANG (DANGNHAP TEXT, KHACHHANG_FK INTEGER, TEN TEXT, DIACHI TEXT, CTTB_FK INTEGER)",
		"CREATE TABLE KPI (thucdat NUMERIC, chitieu NUMERIC, songaylamviec INTEGER, phantramdat NUMERIC, type TEXT)",
		"CREATE TABLE LichSuBanHang (spTen TEXT, doanhsoThangtruoc NUMERIC, doanhsoTrongthang NUMERIC, type TEXT)",
		// Read by ThongBao.getList_Offline: the notices as last synced down.
		"CREATE TABLE THONGBAO (PK_SEQ INTEGER, DANGNHAP TEXT, TIEUDE TEXT DEFAULT '', NOIDUNG TEXT DEFAULT '', "
			+ "TRANGTHAI TEXT DEFAULT '0', FILENAME TEXT DEFAULT '')",
		// Read by NhatKyDongBo.getList: one row per sync run (SUCCESS 1/0).
		"CREATE TABLE NHATKYDONGBO (PK_SEQ INTEGER PRIMARY KEY AUTOINCREMENT, DANGNHAP TEXT, NGAYGIO TEXT, "
			+ "TITLE TEXT DEFAULT '', SUCCESS INTEGER DEFAULT 0, MESSAGE TEXT DEFAULT '')",
	};

	static final String[] TABLES = { "KHACHHANG", "KHACHHANG_TUYENBANHANG", "SANPHAM", "U_DONHANG", "U_DONHANG_SP",
		"U_DONHANG_CTKM_TRAKM", "U_DUYETTRAKHUYENMAI_DONHANG", "U_DONHANG_CHIETKHAUBOSUNG", "CTKM", "CTKM_TRAKM",
		"TKM", "TKM_SP", "KHONPP", "CTKM_DKKM", "DKKM", "DKKM_SP", "CTTB", "CTTB_KHACHHANG", "KPI", "LichSuBanHang",
		"THONGBAO", "NHATKYDONGBO" };

	public ODBH(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : SCHEMA)
			db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES)
			db.execSQL("DROP TABLE IF EXISTS " + table);
		onCreate(db);
	}

	/** Runs a query; null when it fails. */
	public Cursor getAllDataFromQuery(String sql) {
		try {
			return getWritableDatabase().rawQuery(sql, null);
		} catch (Exception e) {
			Log.d("ODBH", "getAllDataFromQuery: " + e.getMessage() + " (" + sql + ")");
			return null;
		}
	}

	/** Runs an INSERT (also INSERT ... SELECT, which may insert no row); false when it fails. */
	public boolean InsertData(String sql) {
		return exec("InsertData", sql);
	}

	/** Inserts one row; the values are bound as parameters. */
	public boolean InsertData(String table, String[] columns, String[] values) {
		try {
			ContentValues cv = new ContentValues();
			for (int i = 0; i < columns.length; i++)
				cv.put(columns[i], values[i]);
			return getWritableDatabase().insertOrThrow(table, null, cv) != -1;
		} catch (Exception e) {
			Log.d("ODBH", "InsertData " + table + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Runs any statement; false when it fails. A plain SELECT (Save hands one over when promotion
	 * stock is short) is run as a query and counts as done.
	 */
	public boolean UpdateData(String sql) {
		if (sql.trim().toLowerCase().startsWith("select")) {
			Cursor c = getAllDataFromQuery(sql);
			if (c == null)
				return false;
			c.moveToFirst();
			c.close();
			return true;
		}
		return exec("UpdateData", sql);
	}

	public boolean Delete(String sql) {
		return exec("Delete", sql);
	}

	private boolean exec(String tag, String sql) {
		try {
			getWritableDatabase().execSQL(sql);
			return true;
		} catch (Exception e) {
			Log.d("ODBH", tag + ": " + e.getMessage() + " (" + sql + ")");
			return false;
		}
	}

	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	/** Marks the open transaction successful; endTransaction() then commits it. */
	public void commit() {
		getWritableDatabase().setTransactionSuccessful();
	}

	/** Commits if commit() was called, otherwise rolls back. */
	public void endTransaction() {
		getWritableDatabase().endTransaction();
	}

	public void DBClose() {
		close();
	}
}
