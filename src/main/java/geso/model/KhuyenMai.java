/*
 * Works out which promotion programs an order earns and what each one pays out, either through a
 * SOAP web service or offline with SQL on a local database opened through ODBH. The online methods
 * send the order's product lines as one delimited string and turn each returned row into a SanPham
 * or Ctkhuyenmai, and getCTKMDiem turns a JSON array into KhuyenMai items. Offline,
 * getAllKhuyenMai_Offline serialises the order and hands it to KhuyenMai_Khong_DieuChinh or
 * KhuyenMai_DieuChinh. Both find the programs active on the order date and count in SQL the sets
 * each condition earns. They then zero programs whose AND conditions are not all met, merge each
 * program's conditions into one entry and look up its rewards. Each method that opens an ODBH
 * first assigns the static ODBH.info and calls DBClose before returning normally.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Instances carry one point-based program read by getCTKMDiem; the static methods build their
 * results as other types and touch no instance state.
 */
public class KhuyenMai {

	/**
	 * Filled from the JSON keys pk_seq, scheme and diengiai in getCTKMDiem; an empty pk_seq marks
	 * the placeholder entry that method puts first.
	 */
	public String pk_seq = "", scheme = "", diengiai = "";
	/**
	 * Taken from the JSON key "diem", not from a key of the same name.
	 */
	public String diemtl = "";
	/**
	 * Only apKhuyenMai uses this action; the other SOAP calls build theirs as NAMESPACE plus their
	 * own local METHOD_NAME.
	 */
	static final String SOAP_ACTION = "http://tempuri.org/apKhuyenMai";
	static final String METHOD_NAME = "apKhuyenMai";
	static final String NAMESPACE = "http://tempuri.org/";

	public KhuyenMai() {

	}

	/**
	 * Used by getCTKMDiem for its "Chọn CT" placeholder, whose pk_seq is the empty string.
	 */
	public KhuyenMai(String pk_seq, String diengiai) {
		this.pk_seq = pk_seq;
		this.diengiai = diengiai;
	}

	/**
	 * Calls the apKhuyenMai service for the distributor nppId and order date ngaydh and returns
	 * one SanPham per promotion row; on any failure it returns whatever rows were parsed before
	 * it.
	 */
	public List<SanPham> apKhuyenMai(MainInfo info,
			List<SanPham> dmSANPHAMOrderList, String nppId, String ngaydh) {
		List<SanPham> dmKhuyenmaiKhusc = new ArrayList<SanPham>();
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Registers this class under the "KhuyenMai" type name so the envelope can map that name
		// to it.
		envelope.addMapping(NAMESPACE, "KhuyenMai", this.getClass());
		envelope.dotNet = true;
		// Unlike getAllKhuyenMai, no timeout argument is passed, so the transport's default
		// timeout applies.
		HttpTransportSE transport = new HttpTransportSE(info.url);
		transport.debug = true;

		String sanpham = "";

		// Each line becomes id-soluong-dongia and lines are joined by commas; two lines give for
		// example "A-2-1000,B-5-300". The service must split on the same two separators.
		for (int i = 0; i < dmSANPHAMOrderList.size(); i++) {
			SanPham sp = dmSANPHAMOrderList.get(i);
			sanpham += sp.getId() + "-" + sp.getSoluong() + "-" + sp.getDongia()
					+ ",";
		}
		// Removes the comma after the last line; with an empty list the string stays empty and is
		// still sent.
		if (sanpham.length() > 0)
			sanpham = sanpham.substring(0, sanpham.length() - 1);
		
		// Request
		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("nppId", nppId);
			request.addProperty("ngaydh", ngaydh);
			request.addProperty("sanpham", sanpham);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			// Blocks until the service answers or the transport fails, so this cannot run on
			// Android's main thread.
			transport.call(SOAP_ACTION, envelope);

			SoapObject result = (SoapObject) envelope.getResponse();

			// The rows sit two levels down: the second property of the response, then that
			// object's first child, whose children are the rows.
			SoapObject table = (SoapObject) result.getProperty(1);
			table = (SoapObject) table.getProperty(0);
			int size = table.getPropertyCount();

			for (int i = 0; i < size; i++) {
				SanPham km = new SanPham();
				SoapObject dt = (SoapObject) table.getProperty(i);
				km.setCtkm(dt.getProperty("Scheme").toString());
				km.setSoluong(dt.getProperty("SoLuong").toString());
				km.setTensp(dt.getProperty("spTen").toString());
				km.setId(dt.getProperty("spMua").toString());
				// Both operands are int, so the division truncates before the result becomes a
				// double: SoLuong 7 and soxuat 2 give 3.0, not 3.5. A soxuat of 0 throws
				// ArithmeticException and ends the loop.
				double soxuat = Integer.parseInt(dt.getProperty("SoLuong").toString())
						/ Integer.parseInt(dt.getProperty("soxuat").toString());
				// Packs ctkmId-trakmId-soxuat-spMa-quotient into masp, so with the row above masp
				// ends in "-2-" followed by the product code and "-3". Whoever splits it must
				// expect five dash-separated parts.
				km.setMasp(dt.getProperty("ctkmId").toString() + "-"
						+ dt.getProperty("trakmId").toString() + "-"
						+ dt.getProperty("soxuat").toString() + "-"
						+ dt.getProperty("spMa").toString() + "-"
						+ Integer.toString((int) soxuat));
				dmKhuyenmaiKhusc.add(km);
			}
		} catch (Exception error) {
		}
		// Any exception above is swallowed, so the list can hold only the rows read before the
		// failure, or none.
		return dmKhuyenmaiKhusc;
	}

	/**
	 * Lay khuyen mai diem tich luy
	 */
	public static List<KhuyenMai> getCTKMDiem(String response) {
		// Stays null if the response is not a JSON array, since the constructor below throws
		// before the list exists; callers must check for null.
		List<KhuyenMai> khuyenmaiList = null;
		try {
			JSONArray khuyenmai = new JSONArray(response);
			// Sized for every array element plus the placeholder added next.
			khuyenmaiList = new ArrayList<KhuyenMai>(khuyenmai.length() + 1);
			// The first element is always the "Chọn CT" placeholder with an empty pk_seq, so real
			// programs start at index 1.
			KhuyenMai item = new KhuyenMai("", "Chọn CT");
			khuyenmaiList.add(item);

			for (int i = 0; i < khuyenmai.length(); i++) {
				item = new KhuyenMai();
				// A missing key throws JSONException, which is caught below, so the list then
				// holds the placeholder and the items read before that element.
				item.pk_seq = khuyenmai.getJSONObject(i).getString("pk_seq");
				item.scheme = khuyenmai.getJSONObject(i).getString("scheme");
				item.diengiai = khuyenmai.getJSONObject(i).getString(
						"diengiai");
				item.diemtl = khuyenmai.getJSONObject(i).getString(
						"diem");
				khuyenmaiList.add(item);
			}
		} catch (JSONException e) {
				e.printStackTrace();
		}
		return khuyenmaiList;
	}

	/**
	 * Calls ApKhuyenMaiDonHang with the order's products and options and returns one Ctkhuyenmai
	 * per row. A general failure adds a single entry with error set to true, so callers can tell a
	 * failed call from an empty answer.
	 */
	public static List<Ctkhuyenmai> getAllKhuyenMai(MainInfo info, String khId, String ngaydh, List<Sanpham2> spSelected, String dieuchinh, String chuoiSort, String dhId, String ctkmDiemFk) {
		// Shadows the class constant of the same name, so this method calls ApKhuyenMaiDonHang,
		// not apKhuyenMai.
		final String METHOD_NAME = "ApKhuyenMaiDonHang";

		List<Ctkhuyenmai> allKhuyenMai = new ArrayList<Ctkhuyenmai>();

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.addMapping(NAMESPACE, "KhuyenMai", KhuyenMai.class);
		envelope.dotNet = true;
		// 60000 milliseconds, so the call gives up after one minute without an answer.
		int timeout = 60000;
		HttpTransportSE transport = new HttpTransportSE(info.url, timeout);
		transport.debug = true;

		String sanpham = "";

		for (int i = 0; i < spSelected.size(); i++)
		{
			Sanpham2 sp = spSelected.get(i);
			// Same layout as the offline methods parse: ma#soluong#dongia per product, joined by
			// ';', for example "SP1#2#1000;SP2#5#300".
			sanpham += sp.getMa() + "#" + sp.getSoluong() + "#" + sp.getDongia() + ";";
		}
		if (sanpham.length() > 0)
			sanpham = sanpham.substring(0, sanpham.length() - 1);

		//Request

		try
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			// The sales rep and distributor ids come from info, not from the arguments.
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("nppId", info.nppId);
			request.addProperty("khId", khId);
			request.addProperty("ngaydh", ngaydh);
			request.addProperty("sanpham", sanpham);
			request.addProperty("dieuchinh", dieuchinh);
			request.addProperty("chuoiSort", chuoiSort);
			request.addProperty("dhId", dhId);
			request.addProperty("ctkmDiem_fk", ctkmDiemFk);
			Log.d("Khuyenmai", METHOD_NAME + ":  = " + request.toString());

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			transport.call(NAMESPACE + METHOD_NAME, envelope);

			SoapObject result = (SoapObject)envelope.getResponse();

			// Same two-level path to the row table as in apKhuyenMai: second property of the
			// response, then its first child.
			SoapObject table = (SoapObject)result.getProperty(1);
			table = (SoapObject)table.getProperty(0);
			int size = table.getPropertyCount();
			Log.d("Khuyenmai", "getAllKhuyenMai: result count = " + size);
			Log.d("Khuyenmai", "getAllKhuyenMai: " + table);
			for(int i = 0; i < size; i++)
			{
				Ctkhuyenmai km = new Ctkhuyenmai();
				SoapObject dt = (SoapObject)table.getProperty(i);

				// Each getProperty call with a name the row lacks throws, which sends control to
				// one of the catch blocks below and drops the remaining rows.
				km.setScheme(dt.getProperty("Scheme").toString());
				km.setDienGiai(dt.getProperty("DienGiai").toString());

				km.setSoxuat(dt.getProperty("soXuat").toString());
				km.setLoai(dt.getProperty("Loai").toString());

				km.setHinhthuc(dt.getProperty("HinhThuc").toString());
				km.setSanpham2(dt.getProperty("spTen").toString());

				km.setTongluong(dt.getProperty("TongLuong").toString());
				km.setTongtien(dt.getProperty("TongTien").toString());


				km.setChonSanpham2(dt.getProperty("ChonSanPham").toString());
				km.setDungSanpham2(dt.getProperty("DungSanPham").toString());
				km.setTkmId(dt.getProperty("TraKhuyenMai").toString());
				km.setSanphamSudung(dt.getProperty("SanPhamSuDung").toString());
				// thongBao is read only when SanPhamSuDung is shorter than 10 characters;
				// otherwise the entry keeps whatever default Ctkhuyenmai gives it.
				if(dt.getProperty("SanPhamSuDung").toString().length()<10) {
					km.setThongBao(dt.getProperty("thongBao").toString());
				}

				allKhuyenMai.add(km);

				Log.d("KhuyenMai","getAllKhuyenMai: " + km.toString());
			}
		}
		catch(ArrayIndexOutOfBoundsException ex){
			// Caught before the general Exception so this case only logs; no error entry is added
			// and the rows parsed so far are returned as a normal result.
			Log.d("Khuyenmai", "getAllKhuyenMai: Exception message = " + ex.getMessage());
		}
		catch(Exception error)
		{
			Log.e("error Khuyenmai", "getAllKhuyenMai: ", error);
			// The error entry is appended after any rows already parsed, so it is not always the
			// only element.
			Ctkhuyenmai kmError = new Ctkhuyenmai();
			kmError.error = true;
			allKhuyenMai.add(kmError);
		}

		return allKhuyenMai;
	}

	/**
	 * Serialises the selected products the same way as getAllKhuyenMai and runs the local
	 * evaluation instead of the web service.
	 */
	public static List<Ctkhuyenmai> getAllKhuyenMai_Offline(Context context, MainInfo info, String khId, String ngaydh, List<Sanpham2> spSelected, String dieuchinh, String chuoiSort) 
	{
		List<Ctkhuyenmai> allKhuyenMai = new ArrayList<Ctkhuyenmai>();

		String sanpham = "";

		for (int i = 0; i < spSelected.size(); i++)
		{
			Sanpham2 sp = spSelected.get(i);
			// The two evaluators split this string back on ';' and '#' and read three fields from
			// each piece, so every product must contribute a code, quantity and price.
			sanpham += sp.getMa() + "#" + sp.getSoluong() + "#" + sp.getDongia() + ";";
		}
		if (sanpham.length() > 0) 
		{
			sanpham = sanpham.substring(0, sanpham.length() - 1);
		}

		// "1" selects the adjusted evaluation, where earned conditions use up order quantities;
		// any other value selects the evaluation that leaves quantities untouched.
		if (dieuchinh.equals("1")){
			allKhuyenMai = KhuyenMai_DieuChinh(context, info, khId, ngaydh,sanpham, dieuchinh, chuoiSort);
		} else {
			allKhuyenMai = KhuyenMai_Khong_DieuChinh(context, info, khId, ngaydh, sanpham, dieuchinh, chuoiSort);
		}

		return allKhuyenMai;
	}

	/**
	 * Fetches the promotions already stored for one order from initKhuyenMai_DH, sending only the
	 * order id.
	 */
	public static List<Ctkhuyenmai> getAllKhuyenMai_TheoDH(MainInfo info, DonhangList donHang)
	{
		final String METHOD_NAME = "initKhuyenMai_DH"; 

		List<Ctkhuyenmai> allKhuyenMai = new ArrayList<Ctkhuyenmai>();

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

		envelope.addMapping(NAMESPACE, "KhuyenMai", KhuyenMai.class);
		envelope.dotNet=true;

		HttpTransportSE transport = new HttpTransportSE(info.url);
		transport.debug = true;

		try
		{
			SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
			request.addProperty("dhId",donHang.getId());

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			transport.call(NAMESPACE + METHOD_NAME, envelope);

			SoapObject result = (SoapObject)envelope.getResponse();
			SoapObject table = (SoapObject)result.getProperty(1);
			table = (SoapObject)table.getProperty(0);
			int size = table.getPropertyCount();

			for(int i = 0; i < size; i++)
			{
				Ctkhuyenmai km = new Ctkhuyenmai();
				SoapObject dt = (SoapObject)table.getProperty(i);

				km.setScheme(dt.getProperty("Scheme").toString());

				km.setSoxuat(dt.getProperty("soXuat").toString());
				km.setLoai(dt.getProperty("Loai").toString());

				km.setHinhthuc(dt.getProperty("HinhThuc").toString());
				km.setSanpham2(dt.getProperty("spTen").toString());

				km.setTongluong(dt.getProperty("TongLuong").toString());
				km.setTongtien(dt.getProperty("TongTien").toString());


				km.setChonSanpham2(dt.getProperty("ChonSanPham").toString());
				km.setDungSanpham2(dt.getProperty("DungSanPham").toString());
				km.setTkmId(dt.getProperty("TraKhuyenMai").toString());

				// The product name is also stored as the selected product text.
				km.setSanpham2Selected(dt.getProperty("spTen").toString());
				
				// giauudai and isCtkmUuDai are optional, so a missing column is ignored here and
				// the row is still added instead of ending the loop.
				try 
				{
					km.setGiauudai(dt.getProperty("giauudai").toString());
				} 
				catch(Exception ex) { }
				
				try 
				{
					km.setIsCtkmUuDai(dt.getProperty("isCtkmUuDai").toString());
				} 
				catch(Exception ex) { }
				
				allKhuyenMai.add(km);
				Log.d("KhuyenMai.getAllKhuyenMai_TheoDH"," -> " + km.toString());
			}
		}
		catch(Exception error) { return allKhuyenMai; }

		// Both the normal path and the catch return the same list, holding every row read before
		// any failure.
		return allKhuyenMai;
	}

	/**
	 * Rebuilds an order's saved promotions from the local tables, one entry per program and reward
	 * pair stored against the order.
	 */
	public static List<Ctkhuyenmai> getAllKhuyenMai_TheoDH_Offline(Context context, MainInfo info, DonhangList donHang)
	{
		List<Ctkhuyenmai> allKhuyenMai = new ArrayList<Ctkhuyenmai>();
		// Columns by index: 0 program id, 1 scheme, 2 reward id, 3 reward type, 4 form, 5
		// quantity, 6 reward amount, 7 discount, 8 average sets, 9 summed TONGGIATRI. Rows are
		// limited to the order's own DangNhap.
		String sql = 
				" SELECT DISTINCT A.CTKHUYENMAI_FK AS CTKMID, C.SCHEME, B.PK_SEQ AS TKMID, B.LOAI AS LOAI, B.HINHTHUC AS HINHTHUC, " +
						"         B.TONGLUONG AS TONGLUONG, B.TONGTIEN AS TONGTIEN, B.CHIETKHAU AS CHIETKHAU, " +
						"        AVG(D.SOXUAT) AS SOXUAT, SUM(TONGGIATRI) AS TONGTIENTKM" +
						"    FROM CTKM_TRAKM A " +
						"  INNER JOIN TKM B ON A.TRAKHUYENMAI_FK = B.PK_SEQ AND A.DANGNHAP = B.DANGNHAP " +
						"  INNER JOIN CTKM C ON A.CTKHUYENMAI_FK = C.PK_SEQ AND A.DANGNHAP = C.DANGNHAP " +
						" INNER JOIN U_DONHANG_CTKM_TRAKM D ON C.PK_SEQ = D.CTKM_FK AND D.DONHANG_FK = " + sqlText(donHang.getId()) + " AND B.PK_SEQ = D.TRAKM_FK " +
						" AND C.DANGNHAP = D.DANGNHAP " +
						" WHERE A.DANGNHAP = " + sqlText(donHang.getDangNhap()) + " " +
						" GROUP BY A.CTKHUYENMAI_FK, C.SCHEME, B.PK_SEQ, B.LOAI, B.HINHTHUC, B.TONGLUONG, B.TONGTIEN, B.CHIETKHAU ";
		Log.d("KhuyenMai.getAllKhuyenMai_TheoDH_Offline", "CTKM_TRAKM[1 -> " + sql);

		// The static info must be set before the ODBH instance is created.
		ODBH.info = info;
		ODBH db = new ODBH(context);
		Cursor cursor = db.getAllDataFromQuery(sql);
		if (cursor.moveToFirst()) 
		{
			do 
			{
				String ctkmId = cursor.getString(0);
				String scheme = cursor.getString(1);
				String tkmId = cursor.getString(2);
				String loai = cursor.getString(3);
				String hinhthuc = cursor.getString(4);
				String tongluong = cursor.getString(5);
				// Sets come from column 8 and the amount from column 9, the order's summed
				// TONGGIATRI, not from the reward's own TONGTIEN in column 6.
				String soXuat = cursor.getString(8);
				String tongtien = cursor.getString(9);
				String sanpham = "";
				// Type "3" lists the reward products saved for this order and program as "name --
				// qty;" entries, keeping the final ';'; other types get no product text.
				if (loai.equals("3")) {
					sql = 
							" SELECT DISTINCT B.TEN AS SPTEN, A.SOLUONG AS SOLUONG " +
									" FROM U_DONHANG_CTKM_TRAKM A " +
									" INNER JOIN SANPHAM B ON A.SANPHAM_FK = B.PK_SEQ AND A.DANGNHAP = B.DANGNHAP " +
									" WHERE A.DONHANG_FK = " + sqlText(donHang.getId()) + " AND A.CTKM_FK = " + sqlText(ctkmId) +
									" AND A.TRAKM_FK = " + sqlText(tkmId) + " AND A.DANGNHAP = " + sqlText(donHang.getDangNhap());
					Log.d("KhuyenMai.getAllKhuyenMai_TheoDH_Offline", "U_DONHANG_CTKM_TRAKM[1 -> " + sql);

					Cursor curSanpham = db.getAllDataFromQuery(sql);
					// On a fresh cursor moveToNext moves to the first row, so this works like
					// moveToFirst here.
					if (curSanpham.moveToNext()) 
					{
						do 
						{
							// The quantity must be a whole number in text form, since
							// Integer.parseInt rejects "2.0".
							int soluong = Integer.parseInt(curSanpham.getString(1));
							sanpham += curSanpham.getString(0) + " -- " + Integer.toString(soluong) + ";";
						}while(curSanpham.moveToNext());
					}
					
					Log.d("Khuyen mai - SP: ", sanpham);
					// Product rewards report no money and other rewards report no quantity, so
					// exactly one of tongtien and tongluong is zeroed.
					tongtien = "0";
				} else { tongluong = "0"; }
				
				Log.d("Init Khuyen mai: ", ctkmId + " -- Scheme: " + scheme + " -- Loai tra: " + loai + " -- Tong tien: " + tongtien);
				Ctkhuyenmai km = new Ctkhuyenmai();
				km.setScheme(scheme);
				km.setSoxuat(soXuat);
				km.setLoai(loai);
				km.setHinhthuc(hinhthuc);
				km.setSanpham2(sanpham);
				km.setTongluong(tongluong);
				km.setTongtien(tongtien);
				// Entries rebuilt from a saved order never offer product choice or shared-product
				// use.
				km.setChonSanpham2("0");
				km.setDungSanpham2("0");
				km.setTkmId(tkmId);
				km.setSanpham2Selected(sanpham);
				
				allKhuyenMai.add(km);
			}
			while (cursor.moveToNext());
		}
		
		db.DBClose();
		return allKhuyenMai;
	}

	/*
	 * Khuyen mai khong dieu chinh
	 */
	public static List<Ctkhuyenmai> KhuyenMai_Khong_DieuChinh(Context context, MainInfo info, String khachhangId, String ngaydh, String sanpham, String dieuChinh, String sort) {
		// Evaluates every active program against the unchanged order: each program sees the full
		// quantities, whatever other programs earned.
		ODBH.info = info;
		ODBH db = new ODBH(context);

		String[] arrayNgaydh = ngaydh.split("-");
		// The parts are reversed, so a d-m-y string becomes y-m-d and can be compared as text with
		// TUNGAY and DENNGAY. The date must have three dash-separated parts or this line throws.
		ngaydh = arrayNgaydh[2] + "-" + arrayNgaydh[1] + "-" + arrayNgaydh[0];

		String sqlSort = "";
		// sort "A#1;B#2" becomes " select 'A' as scheme, '1' as STT  union  select 'B' as scheme,
		// '2' as STT ", which the query below left-joins to order programs by STT.
		if (sort.trim().length() > 0){
			String[] arraySort = sort.split(";");
			for(int i = 0; i < arraySort.length; i++)
			{
				String[] arraySubSort = arraySort[i].split("#");
				sqlSort = sqlSort + " select " + sqlText(arraySubSort[0].trim()) + " as scheme, " + sqlText(arraySubSort[1].trim()) + " as STT ";
				if (i < arraySort.length - 1) 
				{
					sqlSort = sqlSort + " union ";
				}
			}
		}

		String donhang = "";
		List<Sanpham2> listSanpham = new ArrayList<Sanpham2>();
		String[] arraysanpham = sanpham.split(";");
		// Starts with '0' so the IN list is never empty, even if every code is skipped.
		String listMaSp = "'0'";
		for(String sp : arraysanpham) 
		{
			// Each piece needs three '#' fields; a piece with fewer throws
			// ArrayIndexOutOfBoundsException, and this happens before the try block, so it reaches
			// the caller.
			String[] arraysp = sp.split("#");
			Sanpham2 sanham = new Sanpham2();
			sanham.setMa(arraysp[0]); sanham.setSoluong(arraysp[1]); sanham.setDongia(arraysp[2]);
			listMaSp += ", " + sqlText(sanham.getMa());
			listSanpham.add(sanham);
		}

		for(int i = 0; i < listSanpham.size(); i++)
		{
			Sanpham2 sanpham2 = listSanpham.get(i);
			// One SELECT per product gives its id, quantity, quantity in cases (quantity divided
			// by SOLUONG1/SOLUONG2) and price. Quantity and price are spliced in unquoted as
			// numbers.
			donhang = donhang + "SELECT PK_SEQ AS SANPHAM_FK, " + sanpham2.getSoluong() + " AS SOLUONG, " +
					sanpham2.getSoluong() + " / (SOLUONG1/SOLUONG2) AS SOLUONGTHUNG, " +
					sanpham2.getDongia() + " AS DONGIA " +
					"FROM SANPHAM WHERE MA = " + sqlText(sanpham2.getMa()) + "  AND DANGNHAP = " + sqlText(info.TenDangNhap) + " ";
			// The parsed values are discarded; these calls only make a non-numeric quantity or
			// price throw NumberFormatException here, before the text reaches SQL.
			Double.parseDouble(sanpham2.getSoluong());
			Double.parseDouble(sanpham2.getDongia());

			// Rows are joined with UNION, so the whole text acts as one inline table named donhang
			// in later queries.
			if (i < listSanpham.size() - 1)
				donhang = donhang + " UNION ";	
		}
		Log.d("KhuyenMai.KhuyenMai_KhongDieuChinh", "donhang = " + donhang);

		List<Ctkhuyenmai> result = new ArrayList<Ctkhuyenmai>();
		try 
		{
			String sql = "";
			// Both branches select the same columns; the sorted one also orders programs by the
			// caller's STT values, and programs absent from sort get a null STT.
			if (sqlSort.trim().length() > 0){
				sql = 
						" SELECT CTKM.PK_SEQ, CTKM.SCHEME, CTKM.DIENGIAI, CTKM.TUNGAY, CTKM.DENNGAY, CTKM.LOAICT, CTKM.NGANSACH, CTKM.KHO_FK " +
								" FROM CTKM CTKM left join ( " + sqlSort + " ) SORT ON TRIM(CTKM.SCHEME) = TRIM(SORT.SCHEME) " +
								" WHERE CTKM.TUNGAY <= " + sqlText(ngaydh) + " AND CTKM.DENNGAY >= " + sqlText(ngaydh) + " AND DANGNHAP = " + sqlText(info.TenDangNhap) + " " +
								"	AND PK_SEQ IN ( " +
								" 		SELECT CTKHUYENMAI_FK FROM CTKM_DKKM WHERE DKKHUYENMAI_FK IN ( " +
								" 			SELECT DIEUKIENKHUYENMAI_FK FROM DKKM_SP WHERE SANPHAM_FK IN ( " +
								" 				SELECT PK_SEQ FROM SANPHAM WHERE MA IN (" + listMaSp + ") " +
								" 			) " +
								" 		) 	) ORDER BY SORT.STT ASC ";
			} else {
				sql = 
						" SELECT PK_SEQ, SCHEME, DIENGIAI, TUNGAY, DENNGAY, LOAICT, NGANSACH, KHO_FK " +
								" FROM CTKM " +
								" WHERE TUNGAY <= " + sqlText(ngaydh) + " AND DENNGAY >= " + sqlText(ngaydh) + " AND DANGNHAP = " + sqlText(info.TenDangNhap) + " " +
								"	AND PK_SEQ IN ( " +
								" 		SELECT CTKHUYENMAI_FK FROM CTKM_DKKM WHERE DKKHUYENMAI_FK IN ( " +
								" 			SELECT DIEUKIENKHUYENMAI_FK FROM DKKM_SP WHERE SANPHAM_FK IN ( " +
								" 				SELECT PK_SEQ FROM SANPHAM WHERE MA IN (" + listMaSp + ") " +
								" 			) " +
								" 		) 	)";
			}
			Log.d("KhuyenMai.KhongDieuChinh", "ctkm query " + sql);
			Cursor cursorCTKM = db.getAllDataFromQuery(sql);

			String[] arrCTKM = null;
			String[] arrScheme = null;
			String[] arrLoai = null;

			// Ids, schemes and LOAICT values are collected into parallel arrays, so index i refers
			// to the same program in all three.
			if (cursorCTKM.moveToFirst()) 
			{
				String ctkmIdX = "", schemeX = "", loaiCTx = "";
				do {
					ctkmIdX = ctkmIdX + cursorCTKM.getString(0) + ",";
					schemeX = schemeX + cursorCTKM.getString(1) + ",";
					loaiCTx = loaiCTx + cursorCTKM.getString(5) + ",";
				}while(cursorCTKM.moveToNext());

				if (ctkmIdX.trim().length() > 0)
					arrCTKM = ctkmIdX.substring(0, ctkmIdX.length() - 1).split(",");

				if (schemeX.trim().length() > 0)
					arrScheme = schemeX.substring(0, schemeX.length() - 1).split(",");
				

				if (loaiCTx.trim().length() > 0)
					arrLoai = loaiCTx.substring(0, loaiCTx.length() - 1).split(",");
			}
				
			// Counts, per program of LOAICT "1", how many AND conditions (pheptoan "1") the
			// condition query returned.
			Hashtable<String, Integer> map = new Hashtable<String, Integer>();
			String listCtkm = "";
			if (arrCTKM != null)
			{
				List<Dkkhuyenmai> listKhuyenmai = new ArrayList<Dkkhuyenmai>();
				for(int i = 0; i < arrCTKM.length; i++)
				{
					Log.d("Kiem tra khuyen mai", arrCTKM[i]);
					// For one program, returns one row per condition whose required products were
					// all bought in at least the required amount. Soxuat is bought over required
					// for the scarcest product, or total bought over total required when the
					// condition's LOAI is 2. Example: needs 2 of X and 3 of Y, order has 5 X and 7
					// Y, so the ratios are 5/2 and 7/3 and Soxuat comes from the smaller one.
					sql =
							"select " + sqlText(arrCTKM[i]) + " as ctkmId, ctkm.dkkmId as dkkmId, ctkm.pheptoan as pheptoan, " +
									"   case  when (ctkm.LOAI = 2 and ctkm.tongluongPhaiMua > 0) then ctkm.tongluong / ctkm.tongluongPhaiMua " +
									"    when (ctkm.LOAI = 2 and ctkm.tongtienPhaiMua > 0) then ctkm.tongtien / ctkm.tongtienPhaiMua " +
									"  else ctkm.soxuatAnd end as Soxuat  " +
									"  from  " +
									" ( " +
									"  select dieukienkhuyenmai.dkkmId as dkkmId, dieukienkhuyenmai.LOAI as loai, dieukienkhuyenmai.tongluongPhaiMua as tongluongPhaiMua, dieukienkhuyenmai.tongtienPhaiMua as tongtienPhaiMua, " +
									"  dieukienkhuyenmai.sospbatbuoc as sospbatbuoc, dieukienkhuyenmai.pheptoan as pheptoan, " +
									"  case when dieukienkhuyenmai.isthung='0' then ( " +
									"        case when SUM(muatheodk.tongluong) is null then 0 else SUM(muatheodk.tongluong) end ) " +
									"   else ( " +
									"      case when SUM(muatheodk.tongluongthung) is null then 0 else SUM(muatheodk.tongluongthung) end " +
									"  ) end as tongluong, " +
									"  case when SUM(muatheodk.tongtien) is null then 0 else SUM(muatheodk.tongtien) end as tongtien, " +
									"   COUNT(case when muatheodk.batbuoc > 0 then 1 else null end ) sospphaimua, " +
									"  case when dieukienkhuyenmai.isthung='0' then ( " +
									"    case when MIN (muatheodk.tongluong / muatheodk.batbuoc) is null then 0 " +
									"        else MIN (muatheodk.tongluong / muatheodk.batbuoc) end " +
									"  ) else ( " +
									"   case when MIN (muatheodk.tongluongthung / muatheodk.batbuoc) is null then 0 " +
									"        else MIN (muatheodk.tongluongthung / muatheodk.batbuoc) end " +
									"  ) end as soxuatAnd,  " +
									"  dieukienkhuyenmai.isthung " +
									" from " +
									"  ( select b.PK_SEQ as dkkmId, b.LOAI as loai, a.PHEPTOAN as pheptoan, b.ISTHUNG as isthung,   " +
									" sum( distinct case tongluong when -1 then 0 else tongluong end ) as 'tongluongPhaiMua',   " +
									" SUM( distinct case tongtien when -1 then 0 else tongtien end ) as 'tongtienPhaiMua'," +
									"    count( case when c.soluong > 0 then 1 else null end ) as 'sospbatbuoc' " +
									" from CTKM_DKKM a " +
									" inner join DKKM b on a.DKKHUYENMAI_FK = b.PK_SEQ AND a.DANGNHAP = b.DANGNHAP  " +
									"  inner join DKKM_SP c on a.DKKHUYENMAI_FK = c.DIEUKIENKHUYENMAI_FK  " +
									"  AND a.DANGNHAP = c.DANGNHAP  " +
									"  where a.CTKHUYENMAI_FK = " + sqlText(arrCTKM[i]) + " AND a.DANGNHAP = " + sqlText(info.TenDangNhap) + " " +
									" group by b.PK_SEQ, b.LOAI, a.PHEPTOAN, b.ISTHUNG  " +
									"  )   " +
									"   dieukienkhuyenmai " +
									" left join " +
									"   ( select muatrongnhom.dkkmId as dkkm_fk, muatrongnhom.spId as spId, muatrongnhom.tongtien as tongtien, muatrongnhom.tongluong as tongluong, batbuocmua.batbuoc as batbuoc, muatrongnhom.tongluongthung as tongluongthung " +
									" from " +
									" ( " +
									" select dk.DIEUKIENKHUYENMAI_FK as dkkmId, donhang.SANPHAM_FK as spId, SUM(donhang.SOLUONG * donhang.DONGIA) as tongtien, SUM(donhang.SOLUONG) as tongluong, SUM(donhang.SOLUONGTHUNG) as tongluongthung " +
									" from ( " + donhang + " ) donhang " +
									" inner join DKKM_SP dk on donhang.SANPHAM_FK = dk.SANPHAM_FK " +
									" AND dk.DANGNHAP = " + sqlText(info.TenDangNhap) + "  " +
									" where dk.DIEUKIENKHUYENMAI_FK in ( select DKKHUYENMAI_FK from CTKM_DKKM where CTKHUYENMAI_FK = " + sqlText(arrCTKM[i]) + " AND DANGNHAP = " + sqlText(info.TenDangNhap) + " ) " +
									" group by dk.DIEUKIENKHUYENMAI_FK, donhang.SANPHAM_FK " +
									" ) " +
									" muatrongnhom left join " +
									"  ( select DIEUKIENKHUYENMAI_FK as dkkmId, SANPHAM_FK as spId, soluong as batbuoc " +
									" from DKKM_SP " +
									"  where DIEUKIENKHUYENMAI_FK in ( select DKKHUYENMAI_FK from CTKM_DKKM where CTKHUYENMAI_FK = " + sqlText(arrCTKM[i]) + " AND DANGNHAP = " + sqlText(info.TenDangNhap) + " ) " +
									" AND DANGNHAP = " + sqlText(info.TenDangNhap) + " " +
									"  )  " +
									" batbuocmua on muatrongnhom.spId = batbuocmua.spId and muatrongnhom.dkkmId = batbuocmua.dkkmId " +
									" where " +
									"cast( muatrongnhom.tongluong as INTEGER ) >= cast( batbuocmua.batbuoc as INTEGER ) " +
									" ) " +
									" muatheodk on muatheodk.dkkm_fk = dieukienkhuyenmai.dkkmId " +
									"  group by  dieukienkhuyenmai.dkkmId, dieukienkhuyenmai.LOAI, dieukienkhuyenmai.tongluongPhaiMua, dieukienkhuyenmai.tongtienPhaiMua,  " +
									" dieukienkhuyenmai.sospbatbuoc, dieukienkhuyenmai.pheptoan " +
									"  having COUNT(case when muatheodk.batbuoc > 0 then 1 else null end ) >= dieukienkhuyenmai.sospbatbuoc  " +
									"  ) ctkm ";
					
					Log.d("KhuyenMai", "query = " + sql);
					Cursor curDKKM = db.getAllDataFromQuery(sql);
					// No rows means no condition of this program is met, so it adds nothing.
					if (curDKKM != null && curDKKM.moveToFirst())
					{
						do{
							String ctkmId = curDKKM.getString(0);
							String dkkmId = curDKKM.getString(1);									
							String phepToan = curDKKM.getString(2);
							// Subtracting 0.5 before Math.round gives the floor for these values:
							// 2.4 becomes round(1.9) = 2 and 2.0 becomes round(1.5) = 2.
							long soxuat = Math.round(Double.parseDouble(curDKKM.getString(3)) - 0.5);

							Log.d("KhuyenMai.KhongDieuChinh", "ctkmId:" + ctkmId + ", dkkmId:" + dkkmId + ", soxuat = " + soxuat);
							
							// Counted before the soxuat test, so an AND condition that earns zero
							// sets still raises the program's count.
							if (phepToan.equals("1") && arrLoai[i].equals("1"))
							{
								if (map.get(ctkmId) == null)
								{
									map.put(ctkmId, 1);										
								}
								else
								{
									int val = map.get(ctkmId);
									map.put(ctkmId, val+1);
								}
							}
							
							// Only conditions worth at least one set become candidates;
							// DemSoDieuKienAnd later compares their number with the count in map.
							if ( soxuat >= 1)
							{
								Dkkhuyenmai dk = new Dkkhuyenmai();
								Log.d("Lay du lieu TEST", "Phep toan: " + dk.getPheptoan().equals("2") + " - Loai CT: " + dk.getLoaict().equals("1"));
								dk.setCtkmId(ctkmId);
								dk.setScheme(arrScheme[i]);
								dk.setLoaict(arrLoai[i]);
								dk.setDkkmId(curDKKM.getString(1));
								dk.setPheptoan(curDKKM.getString(2));
								dk.setSoxuat(Long.toString(soxuat));

								// Sums quantity times price of the order lines covered by this
								// condition; its value is the base for a percentage discount
								// reward.
								sql =
										" select SUM(donhang.SOLUONG * donhang.DONGIA) as tongtien " +
												" from ( " + donhang + " ) donhang" +
												"	 inner join DKKM_SP dk on donhang.sanpham_fk = dk.SANPHAM_FK and dangnhap = " + sqlText(info.TenDangNhap) + "  " +
												" where dk.DIEUKIENKHUYENMAI_FK  = " + sqlText(curDKKM.getString(1)) + " " +
												"  group by dk.DIEUKIENKHUYENMAI_FK ";
								Cursor curTien = db.getAllDataFromQuery(sql);
								if (curTien.moveToFirst()) 
								{
									do 
									{
										dk.setTonggiatriCK(curTien.getString(0));
									}while(curTien.moveToNext());
								}
								listKhuyenmai.add(dk);
							}
						}while(curDKKM.moveToNext());
					}
					else Log.d("KhuyenMai.KhongDieuChinh", "cur is null");
				}
				
				
				// If fewer AND conditions of a program earned a set than were counted, the program
				// fails as a whole and all its entries drop to 0. Example: count 2 in map, only 1
				// entry kept, so every entry of that program becomes "0".
				Enumeration<String> e = map.keys();

				if (e != null)
				{
					while(e.hasMoreElements())
					{
						String key = e.nextElement();
						Log.d("Thong ke CTKM " + key, Integer.toString(map.get(key)));
						int count = DemSoDieuKienAnd(listKhuyenmai, key);
						int tkm_count = map.get(key);
						if ( count < tkm_count )
						{
							for(int i = 0; i < listKhuyenmai.size(); i++)
							{
								Dkkhuyenmai dkkm = listKhuyenmai.get(i);
								String maKM = dkkm.getCtkmId();
								if (maKM.equals(key))
									listKhuyenmai.get(i).setSoxuat("0");										
							}
						}
					}
				}

				if (listKhuyenmai.size() > 0)
				{
					// Folds each program's later non-zero entries into its first: OR conditions
					// (pheptoan "2") add their sets and AND conditions take the smaller. Sets 3
					// and 2 give 5 for OR or 2 for AND, order values 1000 and 500 give 1500, and
					// the later entry becomes "0", so each program keeps at most one non-zero
					// entry.
					for(int i = 0; i < listKhuyenmai.size() - 1; i++)
					{
						Dkkhuyenmai dkkm1 = listKhuyenmai.get(i);
						for(int k = i+1; k < listKhuyenmai.size(); k++)
						{
							Dkkhuyenmai dkkm2 = listKhuyenmai.get(k);
							if (dkkm1.getCtkmId().equals(dkkm2.getCtkmId()) && (!dkkm1.getSoxuat().equals("0") && !dkkm2.getSoxuat().equals("0") ))
							{
								int soxuat_t = 0;									
								double giatriCK2 = 0, giatriCK1 = 0;
								if (dkkm2.getPheptoan().equals("2"))
								{
									soxuat_t = Integer.parseInt(dkkm2.getSoxuat()) + Integer.parseInt(dkkm1.getSoxuat());	
									giatriCK2 = Double.parseDouble(dkkm2.getTonggiatriCK());
									giatriCK1 = Double.parseDouble(dkkm1.getTonggiatriCK());
								}
								else
								{
									soxuat_t = Math.min(Integer.parseInt(dkkm2.getSoxuat()), Integer.parseInt(dkkm1.getSoxuat()));
									giatriCK2 = Double.parseDouble(dkkm2.getTonggiatriCK());
									giatriCK1 = Double.parseDouble(dkkm1.getTonggiatriCK());										
								}
								dkkm1.setSoxuat(Integer.toString(soxuat_t));
								dkkm1.setTonggiatriCK(Long.toString(Math.round(giatriCK2 + giatriCK1)));
								dkkm2.setSoxuat("0");


							}
						}
					}
				}

				if (listKhuyenmai.size() > 0)
				{
					for(int i = 0; i < listKhuyenmai.size(); i++)
					{
						Dkkhuyenmai dkkm = listKhuyenmai.get(i);
						// Entries zeroed by the AND check or by merging produce no result.
						int soxuat = Integer.parseInt(dkkm.getSoxuat());
						if ( soxuat < 1)
						{
							continue;
						}

						// Reads the program's reward rows with -1 and null amounts treated as 0,
						// plus the program's description.
						sql = " select a.pk_seq, a.LOAI, case when (tongluong is null or tongluong = -1) then 0 else tongluong end as tongLuong, " +
								"   case tongtien when -1 then 0 else tongtien end as tongTien, " +
								"   case chietkhau when -1 then 0 else chietkhau end as chietKhau, a.hinhthuc, c.DIENGIAI as diengiai " +
								" from TKM a " +
								" inner join CTKM_TRAKM b on a.PK_SEQ = b.TRAKHUYENMAI_FK and a.DANGNHAP = b.DANGNHAP " +
								" inner join CTKM c on b.CTKHUYENMAI_FK = c.PK_SEQ and c.DANGNHAP = b.DANGNHAP " +
								" where b.CTKHUYENMAI_FK = " + sqlText(dkkm.getCtkmId()) + " AND a.DANGNHAP = " + sqlText(info.TenDangNhap) + " ";
						Log.d("KhuyenMai.KhongDieuChinh", "tkm query = " + sql);
						Cursor curTKM = db.getAllDataFromQuery(sql);

						String spThuong = "";
						String tkmId = "", tkmLoai = "", tkmDienGiai = "", hinhthuc = "", tongluong = "", tongtien = "";

						if (curTKM != null && curTKM.moveToFirst())
						{
							// Each pass overwrites the variables, so when a program has several
							// reward rows the entry built below carries the last row's values.
							do 
							{
								Log.d("Lay tra khuyen mai: ", curTKM.getString(0) + " - " + curTKM.getString(1) + " - " + curTKM.getString(2));
								tkmId = curTKM.getString(0);
								tkmLoai = curTKM.getString(1);
								tongluong = curTKM.getString(2);
								String tienTra = curTKM.getString(3);
								String chietKhau = curTKM.getString(4);
								hinhthuc = curTKM.getString(5);
								tkmDienGiai = curTKM.getString(6);
								// Type "3" rewards products, listing only those with AVAILABLE
								// above 0 in the program's warehouse, largest stock first.
								if (tkmLoai.trim().equals("3"))
								{
									spThuong = "";
									sql = " SELECT B.TEN, CASE A.SOLUONG WHEN -1 THEN 0 ELSE A.SOLUONG END AS SOLUONG, C.AVAILABLE AS AVAILABLE " +
											" FROM TKM_SP A " +
											" INNER JOIN SANPHAM B ON A.SANPHAM_FK = B.PK_SEQ and a.DANGNHAP = b.DANGNHAP and b.dangnhap = " + sqlText(info.TenDangNhap) + "  " +
											" LEFT JOIN KHONPP C ON A.SANPHAM_FK = C.SANPHAM_FK AND A.dangnhap = C.dangnhap AND " +
											" KHO_FK = (SELECT KHO_FK FROM CTKM WHERE PK_SEQ = " + sqlText(dkkm.getCtkmId()) + " and dangnhap = " + sqlText(info.TenDangNhap) + " LIMIT 1 ) " +
											" WHERE TRAKHUYENMAI_FK = " + sqlText(tkmId) + " AND C.AVAILABLE > 0 " +
											" AND A.DANGNHAP = " + sqlText(info.TenDangNhap) +
											" ORDER BY C.AVAILABLE DESC ";
									Cursor curSpThuong = db.getAllDataFromQuery(sql);

									if (curSpThuong.moveToFirst())
									{
										do 
										{
											// Form "2" lists the per-set quantity unchanged,
											// leaving the choice to the user; other forms multiply
											// by the sets.
											if (hinhthuc.equals("2"))
											{
												spThuong += curSpThuong.getString(0) + " -- " + curSpThuong.getString(1) + ";";
											}
											else 
											{
												// 2 per set with 3 sets gives "name -- 6".
												long gmua = Math.round(Double.parseDouble(curSpThuong.getString(1)) * soxuat);
												spThuong += curSpThuong.getString(0) + " -- " + gmua + ";";	
											}												
										}while(curSpThuong.moveToNext());
									}
									
									if (spThuong.trim().length() > 0)
										spThuong = spThuong.substring(0, spThuong.length() - 1);

									// Only form "2" keeps the reward's total quantity; the other
									// forms carry their quantities in the product text.
									if (!hinhthuc.equals("2"))
										tongluong = "0";

									Log.d("Lay SP tra khuyen mai: ", spThuong + " - " + tongluong + " - 0");
									tongtien = "0";
								}
								else
								{
									if (tkmLoai.trim().equals("2"))
									{
										Log.d("Lay SP tra khuyen mai: ", "Tra chiet khau");
										// Percentage of the covered order value: 1500 with
										// chietKhau 10 gives "150.0".
										tongtien = Double.toString(Double.parseDouble(dkkm.getTonggiatriCK()) * Double.parseDouble(chietKhau) / 100.0);
									}
									else
									{
										Log.d("Lay SP tra khuyen mai: ", "Tra tien");
										// Fixed amount per set: 3 sets of 20000 give "60000.0".
										tongtien = Double.toString(soxuat * Double.parseDouble(tienTra));
									}
									spThuong = "";
									tongluong = "0";
								}
							} while(curTKM.moveToNext());
						}
						else
						{
							// Without reward rows the entry is still added, with blank ids and
							// text and a zero amount.
							Log.d("KhuyenMai.KhongDieuChinh", "curTkm is null");
							tongluong = "";
							hinhthuc = "";
							tkmId = "";
							tkmLoai = "";
							spThuong = "";
							tkmDienGiai = "";
							tongtien = "0";
						}
						
						Log.d("Loai CT KM: ", dkkm.getLoaict());
						
						// Collects quoted ids of LOAICT "1" programs, each followed by a comma,
						// for the shared-product check below.
						if (dkkm.getLoaict().trim().equals("1"))
						{
							listCtkm += sqlText(dkkm.getCtkmId()) + ",";
						}
						// Choice and shared-product flags start at "0" and may be raised by the
						// two passes that follow.
						Ctkhuyenmai ctkhuyenmai = new Ctkhuyenmai();
						ctkhuyenmai.setScheme(dkkm.getScheme());
						ctkhuyenmai.setSoxuat(Long.toString(soxuat));
						ctkhuyenmai.setLoai(tkmLoai);
						ctkhuyenmai.setHinhthuc(hinhthuc);
						ctkhuyenmai.setDienGiai(tkmDienGiai);
						ctkhuyenmai.setSanpham2(spThuong);
						ctkhuyenmai.setTongluong(tongluong);
						ctkhuyenmai.setTongtien(tongtien);
						ctkhuyenmai.setChonSanpham2("0");
						ctkhuyenmai.setDungSanpham2("0");
						ctkhuyenmai.setTkmId(tkmId);
						ctkhuyenmai.setLoaiCT(dkkm.getLoaict());
						result.add(ctkhuyenmai);							
					}
				}
			}


			/*
			 * Khuyen mai loai 3
			 */

			boolean isChonSP = false;
			// One reward of type "3" with form "2" is enough to set chonSanpham2 to "1" on every
			// result, not only on that one.
			for(int i = 0; i < result.size(); i++)
			{
				Ctkhuyenmai ctkm = result.get(i);
				String loai = ctkm.getLoai();
				if (!loai.equals("3"))
					continue;

				String hinhthuc = ctkm.getHinhthuc();
				if (!hinhthuc.equals("2")) 
					continue;

				isChonSP = true;
				break;
			}

			if (isChonSP)
			{
				for(int i = 0; i < result.size(); i++)
				{
					Ctkhuyenmai ctkm = result.get(i);
					ctkm.setChonSanpham2("1");
				}
			}

			String listDungSP = listCtkm;
			Log.d("SCHEME dung SP", listDungSP);

			if (listDungSP.trim().length() > 0 )
			{
				// listCtkm ends in a single comma with no trailing spaces, so this drops that
				// comma.
				listDungSP = listDungSP.substring(0, listDungSP.trim().length() - 1);

				/*
				 * Kiem tra xem co dung san pham
				 */
				String checkSp = "";
				for (int i = 0; i < listSanpham.size(); i++)
				{
					checkSp += sqlText(listSanpham.get(i).getMa()) + ",";
				}
				
				if (checkSp.trim().length() > 0) 
					checkSp = checkSp.substring(0, checkSp.length() - 1);
				
				if (listDungSP.trim().length() > 0 && checkSp.trim().length() > 0)
				{
					// Finds ordered product codes that appear in two or more condition-product
					// rows of the LOAICT "1" programs kept above.
					sql = "select b.MA, COUNT(b.ma) as soDong " +
							" from DKKM_SP a inner join SANPHAM b on a.SANPHAM_FK = b.PK_SEQ and a.dangnhap = b.dangnhap " +
							" where DIEUKIENKHUYENMAI_FK in ( select DKKHUYENMAI_FK from CTKM_DKKM where CTKHUYENMAI_FK in ( " + listDungSP + " ) and dangnhap = " + sqlText(info.TenDangNhap) + " ) " +
							" 			and b.MA in ( " + checkSp + " ) and a.dangnhap = " + sqlText(info.TenDangNhap) +
							"   group by b.MA " +
							" having COUNT(b.ma) >= 2";
					
					Cursor curCheckDungSP = db.getAllDataFromQuery(sql);
					int rows = 0;
					if (curCheckDungSP.moveToFirst())
					{
						do 
						{
							// Keeps only the last row's count; any returned row has a count of at
							// least 2, so rows above 0 means such a product exists.
							rows = Integer.parseInt(curCheckDungSP.getString(1));	
						}while(curCheckDungSP.moveToNext());
					}
					if (rows > 0)
					{
						// When a product is shared, every LOAICT "1" result is flagged, not only
						// the programs that share it.
						for (int i = 0; i < result.size(); i++)
						{
							Ctkhuyenmai ctkm = result.get(i);
							if (ctkm.getLoaiCT().equals("1"))
								ctkm.setDungSanpham2("1");
						}
					}
				}
			}

			for(int i = 0; i < result.size(); i++)
			{
				Ctkhuyenmai ctkm = result.get(i);
				Log.d("KhuyenMai", "Result: Scheme: " + ctkm.getScheme() + ", DienGiai: " + ctkm.getDienGiai() + " - So xuat: " + ctkm.getSoxuat() + " - Chon SP: " + ctkm.getChonSanpham2() + " - Dung SP: " + ctkm.getDungSanpham2());
			}
			Log.d("my data: ", "Chua biet...");
		}
		catch (Exception ex) {
			// Errors inside the try are only logged; the results built before the failure are
			// returned.
			ex.printStackTrace();
			Log.d("KhuyenMai.KhongDieuChinh", "Exception Message = " + ex.getMessage());
		}

		db.DBClose();
		return result;
	}
	
	/**
	 * Quotes a value as an SQL string literal, doubling inner quotes: a'b becomes 'a''b'.
	 * String.valueOf turns null into the text null, which is then quoted.
	 */
	private static String sqlText(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Counts kept entries of program ctkmId that are AND conditions (pheptoan other than "2") of a
	 * LOAICT "1" program, comparing ids after trimming.
	 */
	private static int DemSoDieuKienAnd(List<Dkkhuyenmai> listKhuyenmai, String ctkmId) {
		int dem = 0;
		for(int i = 0; i < listKhuyenmai.size(); i++)
		{
			Dkkhuyenmai dkkm = listKhuyenmai.get(i);
			if (dkkm.getPheptoan().equals("2"))
				continue;
			
			if (!dkkm.getLoaict().equals("1"))
				continue;
			
			if ( dkkm.getCtkmId().trim().equals(ctkmId.trim()))
				dem = dem + 1;
		}		

		Log.d("Ket qua dem", Integer.toString(dem));
		return dem;
	}

	/*
	 * Khuyen mai dieu chinh.
	 */
	public static List<Ctkhuyenmai> KhuyenMai_DieuChinh(Context context, MainInfo info, String khachhangId, String ngaydh, String sanpham, 
			String dieuChinh, String sort) {

		// Runs LOAICT "1" programs first, then LOAICT "2" programs appended to the same list. Each
		// pass rebuilds its product list from sanpham, so quantities used in the first pass are
		// not carried into the second.
		List<Ctkhuyenmai> result = KhuyenMai_DieuChinh(context, info, khachhangId, ngaydh, sanpham, dieuChinh, sort, true, null);
		result = KhuyenMai_DieuChinh(context, info, khachhangId, ngaydh, sanpham, dieuChinh, sort, false, result);
		
		return result;
	}

	/*
	 * loaiCT1 = true: CTKM co LOAICT = 1, loaiCT1 = false: CTKM co LOAICT = 2.
	 * Ket qua duoc them vao resultX neu resultX khac null.
	 */

	public static List<Ctkhuyenmai> KhuyenMai_DieuChinh(Context context, MainInfo info, String khachhangId, String ngaydh, String sanpham,  
			String dieuChinh, String sort, boolean loaiCT1, List<Ctkhuyenmai> resultX) {		

		// When resultX is given, entries are added to that same list object and it is returned.
		List<Ctkhuyenmai> result = new ArrayList<Ctkhuyenmai>();
		if (resultX != null)
		{
			result = resultX;
		}

		String loai = "1";
		if (loaiCT1)
			loai = "1";
		else
			loai = "2";
		
		// The static info must be set before the ODBH instance is created.
		ODBH.info = info;
		ODBH db = new ODBH(context);

		// Same reversal as in KhuyenMai_Khong_DieuChinh; the date needs three dash-separated parts
		// or this throws outside the try block.
		String[] arrayNgaydh = ngaydh.split("-");

		String a = arrayNgaydh[2];
		String b = arrayNgaydh[1];
		String c = arrayNgaydh[0];

		ngaydh = a + "-" + b + "-" + c;

		String sqlSort = "";
		if (sort.trim().length() > 0)
		{
			String[] arraySort = sort.split(";");
			for(int i = 0; i < arraySort.length; i++)
			{
				String[] arraySubSort = arraySort[i].split("#");
				sqlSort = sqlSort + " select " + sqlText(arraySubSort[0].trim()) + " as scheme, " + sqlText(arraySubSort[1].trim()) + " as STT ";
				if (i < arraySort.length - 1) 
				{
					sqlSort = sqlSort + " union ";
				}
			}
		}
		
		// This list is the one quantities are subtracted from as conditions are met, so later
		// programs see smaller amounts.
		List<Sanpham2> listSanpham = new ArrayList<Sanpham2>();
		String listMaSp = "'0'";
		String[] arraysanpham = sanpham.split(";");
		for(String sp : arraysanpham) 
		{
			String[] arraysp = sp.split("#");
			Sanpham2 sanham = new Sanpham2();
			sanham.setMa(arraysp[0]);
			sanham.setSoluong(arraysp[1]);
			sanham.setDongia(arraysp[2]);
			listMaSp += ", " + sqlText(sanham.getMa());
			listSanpham.add(sanham);			
		}

		try
		{
			String sql = "";
			// Same program query as the non-adjusted path, restricted to the LOAICT value of this
			// pass.
			if (sqlSort.trim().length() > 0){
				sql = 
						" SELECT CTKM.PK_SEQ, CTKM.SCHEME, CTKM.DIENGIAI, CTKM.TUNGAY, CTKM.DENNGAY, CTKM.LOAICT, CTKM.NGANSACH, CTKM.KHO_FK " +
								" FROM CTKM CTKM left join ( " + sqlSort + " ) SORT ON TRIM(CTKM.SCHEME) = TRIM(SORT.SCHEME) " +
								" WHERE CTKM.LOAICT = " + sqlText(loai) + " AND CTKM.TUNGAY <= " + sqlText(ngaydh) + " AND CTKM.DENNGAY >= " + sqlText(ngaydh) + " AND DANGNHAP = " + sqlText(info.TenDangNhap) + " " +
								"	AND PK_SEQ IN ( " +
								" 		SELECT CTKHUYENMAI_FK FROM CTKM_DKKM WHERE DKKHUYENMAI_FK IN ( " +
								" 			SELECT DIEUKIENKHUYENMAI_FK FROM DKKM_SP WHERE SANPHAM_FK IN ( " +
								" 				SELECT PK_SEQ FROM SANPHAM WHERE MA IN (" + listMaSp + ") " +
								" 			) " +
								" 		) 	) ORDER BY SORT.STT ASC ";
			} else {
				sql = 
						" SELECT PK_SEQ, SCHEME, DIENGIAI, TUNGAY, DENNGAY, LOAICT, NGANSACH, KHO_FK " +
								" FROM CTKM " +
								" WHERE LOAICT = " + sqlText(loai) + " AND TUNGAY <= " + sqlText(ngaydh) + " AND DENNGAY >= " + sqlText(ngaydh) + " AND DANGNHAP = " + sqlText(info.TenDangNhap) + " " +
								"	AND PK_SEQ IN ( " +
								" 		SELECT CTKHUYENMAI_FK FROM CTKM_DKKM WHERE DKKHUYENMAI_FK IN ( " +
								" 			SELECT DIEUKIENKHUYENMAI_FK FROM DKKM_SP WHERE SANPHAM_FK IN ( " +
								" 				SELECT PK_SEQ FROM SANPHAM WHERE MA IN (" + listMaSp + ") " +
								" 			) " +
								" 		) 	)";
			} 
			
			Log.d("KhuyenMai.KhongDieuChinh", "ctkm query " + sql);
			Cursor cursorCTKM = db.getAllDataFromQuery(sql);

			String[] arrCTKM = null;
			String[] arrScheme = null;
			String[] arrLoai = null;

			if (cursorCTKM.moveToFirst()) 
			{
				String ctkmId = "", scheme = "", loaiCT = "";
				do 
				{
					ctkmId += cursorCTKM.getString(0) + ",";
					scheme += cursorCTKM.getString(1) + ",";
					loaiCT += cursorCTKM.getString(5) + ",";
				}while(cursorCTKM.moveToNext());

				if (ctkmId.trim().length() > 0)
					arrCTKM = ctkmId.substring(0, ctkmId.length() - 1).split(",");

				if (scheme.trim().length() > 0)
					arrScheme = scheme.substring(0, scheme.length() - 1).split(",");
				

				if (loaiCT.trim().length() > 0)
					arrLoai = loaiCT.substring(0, loaiCT.length() - 1).split(",");
				
			}
			
			Hashtable<String, Integer> map = new Hashtable<String, Integer>();
			if (arrCTKM != null)
			{
				List<Dkkhuyenmai> listKhuyenmai = new ArrayList<Dkkhuyenmai>();
				for (int j = 0; j < arrCTKM.length; j++)
				{
					// Don hang duoc tao lai theo so luong con lai sau cac CTKM truoc
					String donhang = "";
					for(int i = 0; i < listSanpham.size(); i++)
					{
						Sanpham2 sanpham2 = listSanpham.get(i);
						// Reads the current, possibly reduced, quantities; UpdateSPList writes
						// them back as decimal text such as "1.0", which is still valid as an SQL
						// number.
						donhang = donhang + "SELECT PK_SEQ AS SANPHAM_FK, " + sanpham2.getSoluong() + " AS SOLUONG, " +
								sanpham2.getSoluong() + " / (SOLUONG1/SOLUONG2) AS SOLUONGTHUNG, " +
								sanpham2.getDongia() + " AS DONGIA " +
								"FROM SANPHAM WHERE MA = " + sqlText(sanpham2.getMa()) + "  AND DANGNHAP = " + sqlText(info.TenDangNhap) + " ";
						Double.parseDouble(sanpham2.getSoluong());
						Double.parseDouble(sanpham2.getDongia());

						if (i < listSanpham.size() - 1)
							donhang = donhang + " UNION ";	
					}
					Log.d("KhuyenMai.KhuyenMai_DieuChinh", "dhquery = " + donhang);
					Log.d("KhuyenMai.KhuyenMai_DieuChinh", "Kiem tra khuyen mai: " + arrCTKM[j]);

					sql =
							"select " + sqlText(arrCTKM[j]) + " as ctkmId, ctkm.dkkmId as dkkmId, ctkm.pheptoan as pheptoan, " +
									"    case  when (ctkm.LOAI = 2 and ctkm.tongluongPhaiMua > 0) then ctkm.tongluong / ctkm.tongluongPhaiMua " +
									"     when (ctkm.LOAI = 2 and ctkm.tongtienPhaiMua > 0) then ctkm.tongtien / ctkm.tongtienPhaiMua " +
									"   else ctkm.soxuatAnd end as Soxuat  " +
									"  from  " +
									" ( " +
									"  select dieukienkhuyenmai.dkkmId as dkkmId, dieukienkhuyenmai.LOAI as loai, dieukienkhuyenmai.tongluongPhaiMua as tongluongPhaiMua, dieukienkhuyenmai.tongtienPhaiMua as tongtienPhaiMua, " +
									"  dieukienkhuyenmai.sospbatbuoc as sospbatbuoc, dieukienkhuyenmai.pheptoan as pheptoan, " +
									"  case when dieukienkhuyenmai.isthung='0' then ( " +
									"        case when SUM(muatheodk.tongluong) is null then 0 else SUM(muatheodk.tongluong) end ) " +
									"   else ( " +
									"      case when SUM(muatheodk.tongluongthung) is null then 0 else SUM(muatheodk.tongluongthung) end " +
									"  ) end as tongluong, " +
									"  case when SUM(muatheodk.tongtien) is null then 0 else SUM(muatheodk.tongtien) end as tongtien, " +
									"   COUNT(case when muatheodk.batbuoc > 0 then 1 else null end ) sospphaimua, " +
									"  case when dieukienkhuyenmai.isthung='0' then ( " +
									"    case when MIN (muatheodk.tongluong / muatheodk.batbuoc) is null then 0 " +
									"        else MIN (muatheodk.tongluong / muatheodk.batbuoc) end " +
									"  ) else ( " +
									"   case when MIN (muatheodk.tongluongthung / muatheodk.batbuoc) is null then 0 " +
									"        else MIN (muatheodk.tongluongthung / muatheodk.batbuoc) end " +
									"  ) end as soxuatAnd,  " +
									"  dieukienkhuyenmai.isthung " +
									" from " +
									"  ( select b.PK_SEQ as dkkmId, b.LOAI as loai, a.PHEPTOAN as pheptoan, b.ISTHUNG as isthung,   " +
									" sum( distinct case tongluong when -1 then 0 else tongluong end ) as 'tongluongPhaiMua',   " +
									" SUM( distinct case tongtien when -1 then 0 else tongtien end ) as 'tongtienPhaiMua'," +
									"    count( case when c.soluong > 0 then 1 else null end ) as 'sospbatbuoc' " +
									" from CTKM_DKKM a " +
									" inner join DKKM b on a.DKKHUYENMAI_FK = b.PK_SEQ AND a.DANGNHAP = b.DANGNHAP  " +
									"  inner join DKKM_SP c on a.DKKHUYENMAI_FK = c.DIEUKIENKHUYENMAI_FK  " +
									"  AND a.DANGNHAP = c.DANGNHAP  " +
									"  where a.CTKHUYENMAI_FK = " + sqlText(arrCTKM[j]) + " AND a.DANGNHAP = " + sqlText(info.TenDangNhap) + " " +
									" group by b.PK_SEQ, b.LOAI, a.PHEPTOAN, b.ISTHUNG  " +
									"  )   " +
									"   dieukienkhuyenmai " +
									" left join " +
									"   ( select muatrongnhom.dkkmId as dkkm_fk, muatrongnhom.spId as spId, muatrongnhom.tongtien as tongtien, muatrongnhom.tongluong as tongluong, batbuocmua.batbuoc as batbuoc, muatrongnhom.tongluongthung as tongluongthung " +
									" from " +
									" ( " +
									" select dk.DIEUKIENKHUYENMAI_FK as dkkmId, donhang.SANPHAM_FK as spId, SUM(donhang.SOLUONG * donhang.DONGIA) as tongtien, SUM(donhang.SOLUONG) as tongluong, SUM(donhang.SOLUONGTHUNG) as tongluongthung " +
									" from ( " + donhang + " ) donhang " +
									" inner join DKKM_SP dk on donhang.SANPHAM_FK = dk.SANPHAM_FK " +
									" AND dk.DANGNHAP = " + sqlText(info.TenDangNhap) + "  " +
									" where dk.DIEUKIENKHUYENMAI_FK in ( select DKKHUYENMAI_FK from CTKM_DKKM where CTKHUYENMAI_FK = " + sqlText(arrCTKM[j]) + " AND DANGNHAP = " + sqlText(info.TenDangNhap) + " ) " +
									" group by dk.DIEUKIENKHUYENMAI_FK, donhang.SANPHAM_FK " +
									" ) " +
									" muatrongnhom left join " +
									"  ( select DIEUKIENKHUYENMAI_FK as dkkmId, SANPHAM_FK as spId, soluong as batbuoc " +
									" from DKKM_SP " +
									"  where DIEUKIENKHUYENMAI_FK in ( select DKKHUYENMAI_FK from CTKM_DKKM where CTKHUYENMAI_FK = " + sqlText(arrCTKM[j]) + " AND DANGNHAP = " + sqlText(info.TenDangNhap) + " ) " +
									" AND DANGNHAP = " + sqlText(info.TenDangNhap) + " " +
									"  )  " +
									" batbuocmua on muatrongnhom.spId = batbuocmua.spId and muatrongnhom.dkkmId = batbuocmua.dkkmId " +
									" where " +
									"cast( muatrongnhom.tongluong as INTEGER ) >= cast( batbuocmua.batbuoc as INTEGER ) " +
									" ) " +
									" muatheodk on muatheodk.dkkm_fk = dieukienkhuyenmai.dkkmId " +
									"  group by  dieukienkhuyenmai.dkkmId, dieukienkhuyenmai.LOAI, dieukienkhuyenmai.tongluongPhaiMua, dieukienkhuyenmai.tongtienPhaiMua,  " +
									" dieukienkhuyenmai.sospbatbuoc, dieukienkhuyenmai.pheptoan " +
									"  having COUNT(case when muatheodk.batbuoc > 0 then 1 else null end ) >= dieukienkhuyenmai.sospbatbuoc  " +
									"  ) ctkm ";
					
					Log.d("KhuyenMai.KhuyenMai_DieuChinh", "query = " + sql);
					Cursor curDKKM = db.getAllDataFromQuery(sql);
					if (curDKKM.moveToFirst()) {
						do {
							Log.d("KhuyenMai.KhuyenMai_DieuChinh", "ctkm Id: " + curDKKM.getString(0) + " - DKKM ID " + curDKKM.getString(1) + " - Phep Toan " + curDKKM.getString(2) + " - So Xuat " + curDKKM.getString(3));
							String ctkmId = curDKKM.getString(0);
							String dkkmId = curDKKM.getString(1);

							String phepToan = curDKKM.getString(2);
							// Equals the floor of the SQL value, as in the non-adjusted path.
							long soxuat = Math.round(Double.parseDouble(curDKKM.getString(3)) - 0.5);
							
							// Counted before the soxuat test below, so an AND condition worth zero
							// sets still counts toward the program's required number.
							if (phepToan.equals("1") && arrLoai[j].equals("1"))
							{
								if (map.get(ctkmId) == null)
								{
									map.put(ctkmId, 1);										
								}
								else
								{
									int val = map.get(ctkmId);
									map.put(ctkmId, val+1);
								}
							}
							
							// A condition worth no full set uses up no order quantity.
							if (soxuat < 1)
								continue;

							Dkkhuyenmai dk = new Dkkhuyenmai();
							
							Log.d("KhuyenMai.KhuyenMai_DieuChinh", "DKKM: Phep toan: " + dk.getPheptoan().equals("2") + " - Loai CT: " + dk.getLoaict().equals("1"));
							
							dk.setCtkmId(ctkmId);
							dk.setScheme(arrScheme[j]);
							dk.setLoaict(arrLoai[j]);
							dk.setDkkmId(curDKKM.getString(1));
							dk.setPheptoan(curDKKM.getString(2));
							dk.setSoxuat(Long.toString(soxuat));

							// Computed from this program's donhang, so it reflects quantities
							// already reduced by earlier programs.
							String sqlTien = 
									" select SUM(donhang.SOLUONG * donhang.DONGIA) as tongtien " + 
											" 	from ( " + donhang + " ) donhang" +
											"	 inner join DKKM_SP dk on donhang.sanpham_fk = dk.SANPHAM_FK and dangnhap = " + sqlText(info.TenDangNhap) + "  " +
											" 	where dk.DIEUKIENKHUYENMAI_FK  = " + sqlText(dkkmId) + " " +
											" 	 group by dk.DIEUKIENKHUYENMAI_FK ";
							Cursor curTien =  db.getAllDataFromQuery(sqlTien);

							if (curTien.moveToFirst()) 
							{
								do 
								{
									dk.setTonggiatriCK(curTien.getString(0));
								}while(curTien.moveToNext());
							}

							listKhuyenmai.add(dk);

							// Reads the condition's own type and totals, with -1 treated as 0, to
							// decide how much of the order it uses up.
							String sqlDkkm = 
									" select a.pk_seq, LOAI, case tongluong when -1 then 0 else tongluong end as tongLuong, " +
											"    case tongtien when -1 then 0 else tongtien end as tongTien " +
											" from DKKM a inner join CTKM_DKKM b on a.PK_SEQ = b.DKKHUYENMAI_FK where b.CTKHUYENMAI_FK = " + sqlText(ctkmId) + " and a.pk_seq = " + sqlText(dkkmId) + " ";
							Log.d("KhuyenMai.KhuyenMai_DieuChinh", "dkkm query = " + sql);
							Cursor curDk = db.getAllDataFromQuery(sqlDkkm);
							if (curDk.moveToFirst()) 
							{
								do 
								{
									String loaiDk = curDk.getString(1);
									/*
									 * Lay danh sach san pham tuong ung voi dieu kien.
									 */
									String tongluong = curDk.getString(2);
									String tongtien = curDk.getString(3);	

									// Type "1" needs a fixed amount of each listed product, and
									// every one is reduced by that amount times the sets.
									if (loaiDk.equals("1"))
									{
										// When the condition counts in cases, the required amount
										// is multiplied by SOLUONG1/SOLUONG2 to get single units.
										String sqlSp = 
												" select b.MA, case when d.ISTHUNG is null or d.ISTHUNG = 0 then a.SOLUONG else b.SOLUONG1/b.SOLUONG2 * a.SOLUONG end as SOLUONG " +
														" from DKKM_SP a " +
														" inner join DKKM d on d.PK_SEQ = a.DIEUKIENKHUYENMAI_FK " +
														" inner join SANPHAM b on a.SANPHAM_FK = b.PK_SEQ " +
														" where a.DIEUKIENKHUYENMAI_FK = " + sqlText(dkkmId) + " ";
										Log.d("KhuyenMai.KhuyenMai_DieuChinh", "sqlSpCodinh query = " + sql);
										Cursor curSpCodinh = db.getAllDataFromQuery(sqlSp);
										if (curSpCodinh.moveToFirst()) 
										{
											do {
												String ma = curSpCodinh.getString(0);
												String soluong = curSpCodinh.getString(1);
												// Example: 2 required per set, 3 sets, 7 bought
												// leaves 7 - 6 = 1.0 for that product.
												UpdateSPList(listSanpham, ma, soluong, Long.toString(soxuat));
											}while(curSpCodinh.moveToNext());
										}
									}
									else
									{
										// A total quantity over the listed products: tongluong 4
										// with 3 sets means 12 units are drawn from the listed
										// products in query order.
										if (Integer.parseInt(tongluong) > 0)
										{
											int sosp = Integer.parseInt(tongluong);
											double soLuongMua = sosp * soxuat;
											String sqlSp = 
													" select b.MA, case when d.ISTHUNG is null or d.ISTHUNG = 0 then " + soLuongMua + " else b.SOLUONG1/b.SOLUONG2 * " + soLuongMua + " end as soluongle " +
															" from DKKM_SP a " +
															" inner join DKKM d on d.PK_SEQ = a.DIEUKIENKHUYENMAI_FK " +
															" inner join SANPHAM b on a.SANPHAM_FK = b.PK_SEQ " +
															" where a.DIEUKIENKHUYENMAI_FK = " + sqlText(dkkmId);
											Log.d("KhuyenMai.KhuyenMai_DieuChinh", "sqlSpBkt query = " + sql);
											Cursor curSpBKT = db.getAllDataFromQuery(sqlSp);
											if (curSpBKT.moveToFirst()) 
											{
												do {													
													String ma = curSpBKT.getString(0);
													double soluong = Double.parseDouble(curSpBKT.getString(1));
													// UpdateSPList returns the demand still unmet. It is
													// stored in soLuongMua, so once that value reaches
													// zero, later products in this condition are not
													// touched.
													if (soLuongMua > 0.0)
													{
														soLuongMua = UpdateSPList(listSanpham, ma, soluong);
													}
												}while(curSpBKT.moveToNext());
											}
										}
										else // Tinh theo so tien
										{

											// A money total: tongtien 5000 with 2 sets means 10000
											// of order value is drawn from the listed products in
											// turn.
											double soTien = Double.parseDouble(tongtien) * soxuat;

											String sqlSp = 
													" SELECT B.MA, B.TRONGLUONG " +
															" FROM DKKM_SP A " +
															" INNER JOIN SANPHAM B ON A.SANPHAM_FK = B.PK_SEQ " +
															"  WHERE DIEUKIENKHUYENMAI_FK = " + sqlText(dkkmId);
											Log.d("KhuyenMai.KhuyenMai_DieuChinh", "tongtien query = " + sql);
											Cursor curSpByTien = db.getAllDataFromQuery(sqlSp);
											if (curSpByTien.moveToFirst()) 
											{
												do 
												{
													String ma = curSpByTien.getString(0);
													// The helper returns the amount still to draw; once
													// it reaches zero, later products are not touched.
													if (soTien > 0.0)
													{	
														soTien = UpdateSPList_DK_Tien(listSanpham, ma, soTien);
													}
												}while(curSpByTien.moveToNext());
											}
										}	
									}																			

								}while(curDk.moveToNext());
							}
						}while(curDKKM.moveToNext());
					}
				}

				// Same all-or-nothing rule for AND conditions as in the non-adjusted path;
				// quantities already subtracted for a program that fails here stay subtracted.
				Enumeration<String> e = map.keys();

				if (e != null)
				{
					while(e.hasMoreElements())
					{
						String key = e.nextElement();
						Log.d("Thong ke CTKM " + key, Integer.toString(map.get(key)));
						int count = DemSoDieuKienAnd(listKhuyenmai, key);
						int tkm_count = map.get(key);
						if ( count < tkm_count )
						{
							for(int i = 0; i < listKhuyenmai.size(); i++)
							{
								Dkkhuyenmai dkkm = listKhuyenmai.get(i);
								String maKM = dkkm.getCtkmId();
								if (maKM.equals(key))
									listKhuyenmai.get(i).setSoxuat("0");										
							}
						}
					}
				}

				// Same folding as in the non-adjusted path: OR adds sets, AND takes the smaller,
				// values are summed and the later entry is zeroed.
				if (listKhuyenmai.size() > 0)
				{
					for(int i = 0; i < listKhuyenmai.size() - 1; i++)
					{
						Dkkhuyenmai dkkm1 = listKhuyenmai.get(i);
						for(int k = i+1; k < listKhuyenmai.size(); k++)
						{
							Dkkhuyenmai dkkm2 = listKhuyenmai.get(k);
							if (dkkm1.getCtkmId().equals(dkkm2.getCtkmId()) && (!dkkm1.getSoxuat().equals("0") && !dkkm2.getSoxuat().equals("0") ))
							{
								int soxuat_t = 0;									
								double giatriCK2 = 0, giatriCK1 = 0;
								if (dkkm2.getPheptoan().equals("2"))
								{
									soxuat_t = Integer.parseInt(dkkm2.getSoxuat()) + Integer.parseInt(dkkm1.getSoxuat());	
									giatriCK2 = Double.parseDouble(dkkm2.getTonggiatriCK());
									giatriCK1 = Double.parseDouble(dkkm1.getTonggiatriCK());
								}
								else
								{
									soxuat_t = Math.min(Integer.parseInt(dkkm2.getSoxuat()), Integer.parseInt(dkkm1.getSoxuat()));
									giatriCK2 = Double.parseDouble(dkkm2.getTonggiatriCK());
									giatriCK1 = Double.parseDouble(dkkm1.getTonggiatriCK());										
								}
								dkkm1.setSoxuat(Integer.toString(soxuat_t));
								dkkm1.setTonggiatriCK(Long.toString(Math.round(giatriCK2 + giatriCK1)));
								dkkm2.setSoxuat("0");
							}
						}
					}
				}

				if (listKhuyenmai.size() > 0)
				{
					for(int i = 0; i < listKhuyenmai.size(); i++)
					{
						Dkkhuyenmai dkkm = listKhuyenmai.get(i);
						int soxuat = Integer.parseInt(dkkm.getSoxuat());
						

						if (soxuat < 1)
						{
							continue;
						}

						// Same reward lookup as the non-adjusted path; again the last reward row's
						// values are the ones stored.
						sql = " select a.pk_seq, a.LOAI, case when (tongluong is null or tongluong = -1) then 0 else tongluong end as tongLuong, " +
								"   case tongtien when -1 then 0 else tongtien end as tongTien, " +
								"   case chietkhau when -1 then 0 else chietkhau end as chietKhau, a.hinhthuc, c.DIENGIAI as diengiai " +
								" from TKM a " +
								" inner join CTKM_TRAKM b on a.PK_SEQ = b.TRAKHUYENMAI_FK and a.DANGNHAP = b.DANGNHAP " +
								" inner join CTKM c on b.CTKHUYENMAI_FK = c.PK_SEQ and c.DANGNHAP = b.DANGNHAP " +
								" where b.CTKHUYENMAI_FK = " + sqlText(dkkm.getCtkmId()) + " AND a.DANGNHAP = " + sqlText(info.TenDangNhap) + " ";
						Log.d("KhuyenMai.KhuyenMai_DieuChinh", "tkm query = " + sql);
						Cursor curTKM = db.getAllDataFromQuery(sql);

						String spThuong = "";
						String tkmId = "", tkmLoai = "", tkmDienGiai = "", hinhthuc = "", tongluong = "", tongtien = "";

						if(curTKM.moveToFirst())
						{
							do 
							{
								Log.d("Lay tra khuyen mai: ", curTKM.getString(0) + " - " + curTKM.getString(1) + " - " + curTKM.getString(2));
								tkmId = curTKM.getString(0);
								tkmLoai = curTKM.getString(1);
								tongluong = curTKM.getString(2);
								String tienTra = curTKM.getString(3);
								String chietKhau = curTKM.getString(4);
								hinhthuc = curTKM.getString(5);
								tkmDienGiai = curTKM.getString(6);

								// Product reward: stocked products in the program's warehouse,
								// largest stock first.
								if (tkmLoai.trim().equals("3"))
								{
									String sqlSp = 
											" SELECT B.TEN, CASE A.SOLUONG WHEN -1 THEN 0 ELSE A.SOLUONG END AS SOLUONG, C.AVAILABLE AS AVAILABLE " +
													" FROM TKM_SP A " +
													" INNER JOIN SANPHAM B ON A.SANPHAM_FK = B.PK_SEQ and a.DANGNHAP = b.DANGNHAP and b.dangnhap = " + sqlText(info.TenDangNhap) + "  " +
													" LEFT JOIN KHONPP C ON A.SANPHAM_FK = C.SANPHAM_FK AND A.dangnhap = C.dangnhap AND " +
													" KHO_FK = (SELECT KHO_FK FROM CTKM WHERE PK_SEQ = " + sqlText(dkkm.getCtkmId()) + " and dangnhap = " + sqlText(info.TenDangNhap) + " LIMIT 1 ) " +
													" WHERE TRAKHUYENMAI_FK = " + sqlText(tkmId) + " AND C.AVAILABLE > 0 " +
													" AND A.DANGNHAP = " + sqlText(info.TenDangNhap) +
													" ORDER BY C.AVAILABLE DESC ";
									Log.d("KhuyenMai.KhuyenMai_DieuChinh", "tkm sp query = " + sqlSp);
									Cursor curSpThuong = db.getAllDataFromQuery(sqlSp);

									spThuong = "";
									if (curSpThuong.moveToFirst())
									{
										do 
										{
											// Forms other than "2" multiply the per-set quantity
											// by the sets; form "2" lists it unchanged.
											if (hinhthuc.equals("2") == false)
											{
												long gmua = Math.round(Double.parseDouble(curSpThuong.getString(1)) * soxuat);
												spThuong += curSpThuong.getString(0) + " -- " + gmua + ";";
											}
											else
											{
												spThuong += curSpThuong.getString(0) + " -- " + curSpThuong.getString(1) + ";";
											}
										}while(curSpThuong.moveToNext());

										if (spThuong.trim().length() > 0)
											spThuong = spThuong.substring(0, spThuong.length() - 1);
									}

									if (!hinhthuc.equals("2"))
										tongluong = "0";

									Log.d("Lay SP tra khuyen mai: ", spThuong + " - " + tongluong + " - 0");
									tongtien = "0";
								}
								else
								{
									// Type "2" is a percentage of the covered order value, other
									// types a fixed amount times the sets.
									if (tkmLoai.trim().equals("2"))
									{
										Log.d("Lay SP tra khuyen mai: ", "Tra chiet khau");
										tongtien = Double.toString(Double.parseDouble(dkkm.getTonggiatriCK()) * Double.parseDouble(chietKhau) / 100.0);
									}
									else
									{
										Log.d("Lay SP tra khuyen mai: ", "Tra tien");
										tongtien = Double.toString(soxuat * Double.parseDouble(tienTra));
									}
									spThuong = "";
									tongluong = "0";
								}

							}while(curTKM.moveToNext());
						}
						else
						{
							// No reward rows still gives an entry with blank fields and a zero
							// amount.
							tongtien = "0";
							tongluong = "";
							spThuong = "";
							hinhthuc = "";
							tkmId = "";
							tkmLoai = "";
							tkmDienGiai = "";
						}

						// This path never raises chonSanpham2 or dungSanpham2, so both stay "0" on
						// its entries.
						Ctkhuyenmai ctkhuyenmai = new Ctkhuyenmai();
						ctkhuyenmai.setScheme(dkkm.getScheme());
						ctkhuyenmai.setSoxuat(Long.toString((long)soxuat));
						ctkhuyenmai.setLoai(tkmLoai);
						ctkhuyenmai.setHinhthuc(hinhthuc);
						ctkhuyenmai.setDienGiai(tkmDienGiai);
						ctkhuyenmai.setSanpham2(spThuong);
						ctkhuyenmai.setTongluong(tongluong);
						ctkhuyenmai.setTongtien(tongtien);
						ctkhuyenmai.setChonSanpham2("0");
						ctkhuyenmai.setDungSanpham2("0");
						ctkhuyenmai.setTkmId(tkmId);
						ctkhuyenmai.setLoaiCT(dkkm.getLoaict());
						result.add(ctkhuyenmai);
					}
				}
			}
			for(int i = 0; i < result.size(); i++)
			{
				Ctkhuyenmai ctkm = result.get(i);
				Log.d("Ket qua Ap Khuyen Mai: ", "Scheme: " + ctkm.getScheme() + " - So xuat: " + ctkm.getSoxuat() + " - Chon SP: " + ctkm.getChonSanpham2() + " - Dung SP: " + ctkm.getDungSanpham2());
			}

			Log.d("my data: ", "Chua biet...");

		}
		catch (Exception ex) {
			// Errors are logged and the list built so far, including any entries from resultX, is
			// returned.
			ex.printStackTrace();
			Log.d("KhuyenMai.KhuyenMai_DieuChinhBT", "Exception Message = " + ex.getMessage());
		}

		db.DBClose();
		return result;	  
	}

	/**
	 * Takes up to soluong from every entry whose trimmed code equals ma and returns the part still
	 * unmet. Bought 4 with soluong 10 stores 0.0 and returns 6; bought 12 stores 2.0 and returns
	 * 0.
	 */
	private static double UpdateSPList(List<Sanpham2> listSp, String ma, double soluong) 
	{
		for(int i = 0; i < listSp.size(); i++)
		{
			Sanpham2 sp = listSp.get(i);
			String maSp = sp.getMa().trim();
			if (maSp.equals(ma))
			{
				double soluongMua = Double.parseDouble(sp.getSoluong());
				double soluongle = Math.min(soluongMua, soluong);
				
				double soluongCL = soluongMua - soluongle;
				
				listSp.get(i).setSoluong(String.valueOf(soluongCL));
				soluong -= soluongle;
			}
		}
		
		return soluong;
	}

	/**
	 * Subtracts soluong times soxuat from every entry with a matching code; the result can go
	 * below zero, since nothing caps it.
	 */
	private static void UpdateSPList(List<Sanpham2> listSp, String ma, String soluong, String soxuat) {
		for(int i = 0; i < listSp.size(); i++)
		{
			Sanpham2 sp = listSp.get(i);
			String maSp = sp.getMa().trim();
			
			if (maSp.equals(ma))
			{
				double soluongMua = Double.parseDouble(sp.getSoluong());
				// Both strings must be whole numbers for Integer.parseInt; the stored quantity may
				// be a decimal such as "7.0".
				double soluongle = soluongMua - (Integer.parseInt(soluong)*Integer.parseInt(soxuat));
				listSp.get(i).setSoluong(String.valueOf(soluongle));
			}
		}
	}

	/**
	 * Removes as many whole units as fit into tongtien at the line's unit price. For example, 10
	 * units at 1000 with tongtien 3500 removes 3 units and leaves 7. tongtien then drops by the
	 * line's full value, 10000, not by the 3000 used, and what is left is returned. The stored
	 * quantity is parsed as a decimal, so a value like "7.0" written by the other helpers is
	 * accepted.
	 */
	private static double UpdateSPList_DK_Tien(List<Sanpham2> listSp, String ma, double tongtien) 
	{
		// Every entry whose trimmed code equals ma is processed, not only the first.
		for(int i = 0; i < listSp.size(); i++)
		{
			Sanpham2 sp = listSp.get(i);
			String maSp = sp.getMa().trim();
			if (maSp.equals(ma))
			{
				double soluongMua = Double.parseDouble(sp.getSoluong());
				double gia = Double.parseDouble(sp.getDongia());
				double giatri = soluongMua * gia;
				
				int soluongle = (int) (Math.min(giatri, tongtien) / Double.parseDouble(sp.getDongia()));
				
				double soluongCL = soluongMua -soluongle;
				
				// Stored as a whole number, so 7.0 is written as "7".
				listSp.get(i).setSoluong(Integer.toString((int)soluongCL));
				
				tongtien = tongtien - giatri;
			}
		}
		return tongtien;
	}

	/**
	 * Builds a new list of new SanPham objects, copying only masp, tensp, ton, dongia, soluong and
	 * ctkm; setId is not called on the copies.
	 */
	public List<SanPham> copySanPhamList(List<SanPham> listSPCurrent) {

		List<SanPham> listSP = new ArrayList<SanPham>();
		for (int i = 0; i < listSPCurrent.size(); i++) {
			SanPham spGoc = listSPCurrent.get(i);
			SanPham spMoi = new SanPham();
			spMoi.setMasp(spGoc.getMasp());
			spMoi.setTensp(spGoc.getTensp());
			spMoi.setTon(spGoc.getTon());
			spMoi.setDongia(spGoc.getDongia());
			spMoi.setSoluong(spGoc.getSoluong());
			spMoi.setCtkm(spGoc.getCtkm());

			listSP.add(spMoi);
		}
		return listSP;
	}
}
