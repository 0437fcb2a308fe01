/*
 * Keeps the summary of one return order (id, customer, address, total, status, order date, login,
 * discount) and loads or changes these records from two places: a SOAP web service and the local
 * database opened through ODBH. The static loaders build lists either from a JSON array, from the
 * getDontrahangList SOAP call or from the U_DONHANG tables. The instance methods act on a single
 * loaded record: they cancel it on the server, mark it as synced, or delete it locally. The
 * instance methods read id, khId, ngaydh and dangnhap, so a record must have these filled by a
 * loader or the setters before it is acted on. The offline methods set the shared static ODBH.info
 * before opening a database, and each closes that database before returning.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;
import org.json.JSONArray;
import org.json.JSONException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DontrahangList {
	static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Formats with no grouping and at most three decimals, so 12.5 becomes "12.5" and 3.0 becomes
	 * "3".
	 */
	static final DecimalFormat df = new DecimalFormat("########0.###");
	static final DecimalFormat df2 = new DecimalFormat("###,###,##0.###");
	
	String id = "";
	String khachhang = "";
	String dangnhap = ""; //Cac don hang chua dong bo thi moi co field dang nhap
	String khId = "";
	String diachi = "";
	String tonggiatri = "";
	/**
	 * Status starts as "0" until a loader sets it from the source row.
	 */
	String trangthai = "0";
	String ngaydh = ""; //dd-mm-yyyy format
	
	public DontrahangList()
	{}
	public String toString()
	{
		return "DonhangList{id:" + this.id + ",khId:" + this.khId + ",ngaydh:" + this.ngaydh + "}";
	}
	
	public String getId(){return this.id;}
	public void setid(String id){this.id = id;}
	
	public String getDangNhap(){return this.dangnhap;}
	public void setDangNhap(String dangnhap){this.dangnhap = dangnhap;}
	
	public String getKhachhang(){return this.khachhang;}
	public void setKhachhang(String khachhang){this.khachhang = khachhang;}
	
	public String getKhId(){return this.khId;}
	public void setKhId(String khId){this.khId = khId;}
	
	public String getDiaChi(){return this.diachi;}
	public void setDiaChi(String diachi){this.diachi = diachi;}
	
	public String getTonggiatri(){return this.tonggiatri;}
	public void setTonggiatri(String tonggiatri){this.tonggiatri = tonggiatri;}	

	//Nhan doi dau nhay don de dua gia tri vao chuoi SQL
	private static String escapeSql(String value)
	{
		// Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. O'Ha
		// becomes O''Ha; a null comes back as null and, once concatenated, appears as the text
		// null.
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * Parses a JSON array of order objects into records; returns null when the text is not a JSON
	 * array, and returns the rows built so far when a later row is missing a required key, because
	 * the JSONException leaves the loop.
	 */
	public static List<DontrahangList> getDonTrahangList(String jsontext)
	{
		List<DontrahangList> donhangs = null;
		try
		{
			JSONArray jsonarray = new JSONArray(jsontext);
			donhangs = new ArrayList<DontrahangList>(jsonarray.length());
			for(int i = 0; i < jsonarray.length(); i++)
			{
				DontrahangList donhang = new DontrahangList();
				// Each of these keys is required; the order date below is optional and stays ""
				// when it is absent or malformed.
				donhang.setid(jsonarray.getJSONObject(i).getString("sodonhang"));
				donhang.setKhachhang(jsonarray.getJSONObject(i).getString("khTen"));
				donhang.setKhId(jsonarray.getJSONObject(i).getString("khId"));
				donhang.setTonggiatri(jsonarray.getJSONObject(i).getString("tonggiatri"));
				donhang.setTrangthai(jsonarray.getJSONObject(i).getString("trangthai"));
				
				try{
					// Reverses the three dash-separated parts, so a-b-c is stored as c-b-a; with
					// fewer than three parts the date is left empty.
					String arr[] = jsonarray.getJSONObject(i).getString("ngaynhap").split("-");
					if(arr.length >= 3)
						donhang.setNgayDonHang(arr[2] + "-" + arr[1] + "-" + arr[0]);
				}
				catch(Exception ex){
					
				}
				donhangs.add(donhang);
			}
		}
		catch(JSONException ex)
		{
			ex.printStackTrace();
		}
		

		return donhangs;	
	}
	
	/**
	 * Calls the getDontrahangList SOAP operation for the sales rep in info, the given customer and
	 * the given date, and maps each returned row into a record; it never returns null.
	 */
	public static List<DontrahangList> getDonTrahangList(MainInfo info, String url, String khId, String ngayDonHang)
	{
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		sse.addMapping(NAMESPACE, "getDontrahangList",	DontrahangList.class);
		sse.dotNet = true;

		// The endpoint comes from info.url; the url argument is not read.
		HttpTransportSE httpTrandsport = new HttpTransportSE(info.url);
		//Code de bug
		httpTrandsport.debug = true;
		
		List<DontrahangList> donhangs = new ArrayList<DontrahangList>();
		try
		{
			final String SOAP_ACTION = NAMESPACE + "getDontrahangList";
			String METHOD_NAME = "getDontrahangList";
			SoapObject so = new SoapObject(NAMESPACE, METHOD_NAME);
			so.addProperty("ddkdId", info.ddkdId);
			so.addProperty("khId", khId);
			so.addProperty("ngaydh", ngayDonHang);
			
			Log.d("DonhangList.getDonTrahangList", "ddkdId " + info.ddkdId);
			Log.d("DonhangList.getDonTrahangList", "khId " + khId);
			Log.d("DonhangList.getDonTrahangList", "ngaydh " + ngayDonHang);
			
			sse.setOutputSoapObject(so);
			sse.bodyOut = so;
			httpTrandsport.call(SOAP_ACTION, sse);
			SoapObject result = (SoapObject) sse.getResponse();
			
			// The rows are read from the first child of the response's second property; a
			// different response shape throws and is absorbed by the catch below.
			SoapObject table = (SoapObject) result.getProperty(1);
			SoapObject donhanglist = (SoapObject) table.getProperty(0);						
			
			int count = donhanglist.getPropertyCount();
			for(int i = 0; i < count; i++)
			{
				DontrahangList donhang = new DontrahangList();
				SoapObject donhangIndex = (SoapObject )donhanglist.getProperty(i);
				donhang.setid(donhangIndex.getProperty("sodonhang").toString());
				donhang.setKhachhang(donhangIndex.getProperty("khTen").toString());
				donhang.setKhId(donhangIndex.getProperty("khId").toString());
				donhang.setTonggiatri(donhangIndex.getProperty("tonggiatri").toString());
				donhang.setTrangthai(donhangIndex.getProperty("trangthai").toString());
				
				// Same reversal of the date parts as in the JSON loader; a missing or short date
				// leaves ngaydh empty without dropping the row.
				try{
					String arr[] = donhangIndex.getProperty("ngaynhap").toString().split("-");
					if(arr.length >= 3)
						donhang.setNgayDonHang(arr[2] + "-" + arr[1] + "-" + arr[0]);
				}
				catch(Exception ex){
					
				}
				
				Log.d("DonhangList.getDonTrahangList", "sodonhang" + donhang.getId());
				Log.d("DonhangList.getDonTrahangList", "tonggiatri" + donhang.getTonggiatri());
				
				donhangs.add(donhang);
			}					
		}
		catch(Exception ex)
		{
		}
		
		// Any exception during the call or the parsing ends the loop, so the caller gets the rows
		// collected up to that point, possibly none.
		return donhangs;
		
	}
	
	/**
	 * Lists the current login's local orders that are not yet synced (DADONGBO = 0), newest first,
	 * with each total reduced by the order's percentage discount.
	 */
	public static List<DontrahangList> getDonhangList_Offline(Context context, MainInfo info, String trangthai)
	{
		// This field is static and therefore shared; it has to be set before the ODBH instance is
		// constructed here.
		ODBH.info = info;
		ODBH odbh = new ODBH(context);
		
		String query = " SELECT A.PK_SEQ AS DHID, B.TEN AS KHTEN, B.PK_SEQ AS KHID, SUM(C.SOLUONG * C.DONGIA) AS TIENBVAT," +
				       " A.CHIETKHAU AS CHIETKHAU, A.NGAYNHAP AS NGAYDH, A.TRANGTHAI AS TRANGTHAI, B.DIACHI AS DIACHI, A.DANGNHAP AS DANGNHAP " +
				       " FROM U_DONHANG A " +
					   " INNER JOIN KHACHHANG B ON A.KHACHHANG_FK = B.PK_SEQ AND A.DANGNHAP = B.DANGNHAP " +
					   " INNER JOIN U_DONHANG_SP C ON A.PK_SEQ = C.DONHANG_FK AND A.DANGNHAP = B.DANGNHAP " +
					   " WHERE A.DANGNHAP = '" + escapeSql(info.TenDangNhap) + "' AND A.DADONGBO = 0 ";
		// A null or blank status means no status filter; otherwise only rows with that exact
		// trimmed status are returned.
		trangthai = (trangthai == null) ? "" : trangthai.trim();
	    query += (trangthai.length() > 0) ? " AND A.TRANGTHAI = '" +  escapeSql(trangthai) + "' " : "";
	    query += " GROUP BY A.PK_SEQ, B.TEN, B.PK_SEQ, A.CHIETKHAU, A.NGAYNHAP, B.DIACHI " + 
	    		 " ORDER BY A.NGAYNHAP DESC, A.PK_SEQ DESC ";
		
		Log.d("Lay Don hang List", query);
		Cursor c = odbh.getAllDataFromQuery(query);
		
		List<DontrahangList> donhangs = new ArrayList<DontrahangList>();

		// A null cursor or an empty result gives an empty list, not null.
		if (c!= null&&c.moveToFirst()) 
		{
			do
			{  
				// Column indexes follow the order of the SELECT aliases, so reordering the SELECT
				// list changes which values land in which field.
				double tienBVAT = Double.parseDouble(c.getString(3)) ;
				double chietkhau = Double.parseDouble(c.getString(4)) ;
				// Applies the discount as a percent and rounds: 200000 before discount at 5 gives
				// 200000 - 10000 = 190000.
				long tongGiatrisauCK = Math.round(tienBVAT - (tienBVAT * chietkhau / 100));
				
				DontrahangList donhang = new DontrahangList();
				donhang.setid(c.getString(0));
				donhang.setKhachhang(c.getString(1));
				donhang.setKhId(c.getString(2));
				donhang.setTonggiatri(Long.toString(tongGiatrisauCK));
				donhang.setChietKhau(chietkhau);
				donhang.setNgayDonHang(c.getString(5));
				donhang.setTrangthai(c.getString(6));
				donhang.setDiaChi(c.getString(7));
				donhang.setDangNhap(c.getString(8));
				
				donhangs.add(donhang);
		    } while (c.moveToNext());
		}	
		
		
		// Closed only after every row has been copied out of the cursor.
		odbh.DBClose();
		return donhangs;			
	}
	
	public String getTrangthai(){return this.trangthai;}
	public void setTrangthai(String trangthai) {this.trangthai = trangthai; }
	
	/**
	 * Calls the getDonhangList SOAP operation and parses its rows into a local list that is not
	 * returned. The caller gets only "" on success, or "115.Exception: " followed by the exception
	 * message if the call or the parsing fails.
	 */
	public String getMsg(MainInfo info, String url, String khId, String ngayDonHang)
	{
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		sse.addMapping(NAMESPACE, "DonhangList",
				getClass());
		sse.dotNet = true;

		HttpTransportSE httpTrandsport = new HttpTransportSE(info.url);
		//Code de bug
		httpTrandsport.debug = true;
		
		List<DontrahangList> donhangs = new ArrayList<DontrahangList>();
		try
		{
			final String SOAP_ACTION = NAMESPACE + "getDonhangList";
			String METHOD_NAME = "getDonhangList";
			SoapObject so = new SoapObject(NAMESPACE, METHOD_NAME);
			so.addProperty("ddkdId", info.ddkdId);
			so.addProperty("khId", khId);
			so.addProperty("ngaydh", ngayDonHang);
			sse.setOutputSoapObject(so);
			sse.bodyOut = so;
			httpTrandsport.call(SOAP_ACTION, sse);
			SoapObject result = (SoapObject) sse.getResponse();
			
			SoapObject table = (SoapObject) result.getProperty(1);
			SoapObject donhanglist = (SoapObject) table.getProperty(0);						
			
			int count = donhanglist.getPropertyCount();
			for(int i = 0; i < count; i++)
			{
				DontrahangList donhang = new DontrahangList();
				SoapObject donhangIndex = (SoapObject )donhanglist.getProperty(i);
				donhang.setid(donhangIndex.getProperty("sodonhang").toString());
				donhang.setKhachhang(donhangIndex.getProperty("khTen").toString());
				donhang.setKhId(donhangIndex.getProperty("khId").toString());
				donhang.setTonggiatri(donhangIndex.getProperty("tonggiatri").toString());
				donhang.setTrangthai(donhangIndex.getProperty("trangthai").toString());
				
				donhangs.add(donhang);
			}					
		}
		catch(Exception ex)
		{
			return "115.Exception: " + ex.getMessage();
		}
		
		return "";
		
	}
	
	/**
	 * Asks the server to cancel this order with deleteDontrahang, sending the record's khId,
	 * ngaydh and id. Returns {RESULT, MSG} from the first response row, {"0", ""} when there are
	 * no rows, and {"0", exception message} on any failure.
	 */
	public String[] HuyDonTraHang(MainInfo info)
	{
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		sse.addMapping(NAMESPACE, "DontrahangList", this.getClass());
		sse.dotNet = true;	
		HttpTransportSE httpTrandsport = new HttpTransportSE(info.url);
		//Code de bug
		httpTrandsport.debug = true;
		
		try{	
			final String SOAP_ACTION = NAMESPACE + "deleteDontrahang";
			String METHOD_NAME = "deleteDontrahang";
			SoapObject so = new SoapObject(NAMESPACE, METHOD_NAME);
			so.addProperty("ddkdId", info.ddkdId);
			so.addProperty("khId", this.khId);
			so.addProperty("ngaydh", this.ngaydh);
			so.addProperty("dhId", this.id);
			sse.setOutputSoapObject(so);
			sse.bodyOut = so;
			httpTrandsport.call(SOAP_ACTION, sse);
			SoapObject result = (SoapObject) sse.getResponse();
			
			SoapObject table = (SoapObject) result.getProperty(1);
			SoapObject donhanglist = (SoapObject) table.getProperty(0);
				
				// Only the first row is read; any further rows are ignored.
				if(donhanglist.getPropertyCount() > 0)
				{	
					SoapObject ret = (SoapObject) donhanglist.getProperty(0);
					String st = ret.getProperty("RESULT").toString();
					String msg = ret.getProperty("MSG").toString();
					
					return new String[]{st, msg};
					
				}
				else
				{
					return new String[]{"0", ""};
				}		
			 
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();	
			return new String[]{"0", ex.getMessage()};
		}
	}
	
	public String[] HuyDonTraHang_Offline(Context context, MainInfo info)
	{
		ODBH.info = info;
		ODBH odbh = new ODBH(context);
		// This opens a transaction and returns failure without touching data or committing; the
		// transaction is ended and the database closed before returning.
		odbh.beginTransaction();
		
		String msg = "";
		
		msg = "Hủy đơn hàng thất bại!";
		
		odbh.endTransaction();
		odbh.DBClose();
		 
		
		 return new String[]{"0", msg};
	}
	
	/**
	 * Sets DADONGBO to 1 on this record's U_DONHANG row, matched by id and login, which takes it
	 * out of getDonhangList_Offline results. Returns {"1", message} after a commit, or {"0",
	 * message} with the exception text.
	 */
	public String[] CapNhatDaDongBoDonHang_Offline(Context context, MainInfo info)
	{
		ODBH.info = info;
		ODBH odbh = new ODBH(context);
		odbh.beginTransaction();
		boolean res = false;
		String msg = "";
		
		try
		{
			String queryTrigger = "UPDATE U_DONHANG SET DADONGBO = '1' where PK_SEQ = '" + escapeSql(this.id) + "' AND DANGNHAP = '" + escapeSql(this.dangnhap) + "' ";			
			odbh.UpdateData(queryTrigger);
			
			// res is set only after the commit succeeds, so an exception from the update or the
			// commit reports "0".
			odbh.commit();
			
			res = true;
			msg = "Cập nhật đơn hàng " + this.id + " thành trạng thái đã đồng bộ thành công!";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.d("DonhangList.CapNhatDaDongBoDonHang_Offline", "Exception Message = " + ex.getMessage());
			
			res = false;
			msg = "Xảy ra lỗi khi cập nhật trạng thái đã đồng bộ cho đơn hàng " + this.id + " (" + ex.getMessage() + ")";
		}
		finally
		{
			odbh.endTransaction();
			odbh.DBClose();		
		}
		
		 String returnResult = (res) ? "1" : "0";
		 return new String[]{returnResult, msg};
	}
	
	/**
	 * Deletes this order's product lines, promotion rows and header from the local tables inside
	 * one transaction, matched by id and login. Returns {"1", message} when all three deletes
	 * succeed.
	 */
	public String[] DeleteDonHang_Offline(Context context, MainInfo info)
	{
		ODBH.info = info;
		ODBH odbh = new ODBH(context);
		odbh.beginTransaction();
		boolean res = false;
		String msg = "";
		
		try
		{
			
			// Child tables are cleared before the U_DONHANG header, and the process goes no
			// further at the first delete that reports false.
			String queryDeleteDonHang_SanPham = "DELETE FROM U_DONHANG_SP WHERE DONHANG_FK = '" + escapeSql(this.id) + "' AND DANGNHAP = '" + escapeSql(this.dangnhap) + "' ";
			Log.d("DonhangList", "deletesp query = " + queryDeleteDonHang_SanPham);
			res = odbh.Delete(queryDeleteDonHang_SanPham);
			if(!res){
				Log.d("4.Loi khi cap nhat DonHang_SanPham", queryDeleteDonHang_SanPham);
				// A failed delete returns an empty array rather than a two-element result; the
				// finally block still ends the transaction and closes the database, and the commit
				// is not reached.
				return new String[]{};
			}
			
			String queryDeleteDONHANG_CTKM_TRAKM = "DELETE FROM U_DONHANG_CTKM_TRAKM WHERE DONHANG_FK = '" + escapeSql(this.id) + "' AND DANGNHAP = '" + escapeSql(this.dangnhap) + "'";
			Log.d("DonhangList", "deletekm query = " + queryDeleteDONHANG_CTKM_TRAKM);
			res = odbh.Delete(queryDeleteDONHANG_CTKM_TRAKM);
			if(!res){
				Log.d("4.Loi khi cap nhat DONHANG_CTKM_TRAKM", queryDeleteDONHANG_CTKM_TRAKM);
				return new String[]{};
			}
			
			String queryDeleteDONHANG = "DELETE FROM U_DONHANG WHERE PK_SEQ = '" + escapeSql(this.id) + "' AND DANGNHAP = '" + escapeSql(this.dangnhap) + "'";
			Log.d("DonhangList", "delete donhang query = " + queryDeleteDONHANG);
			res = odbh.Delete(queryDeleteDONHANG);
			if(!res){
				Log.d("4.Loi khi cap nhat DONHANG", queryDeleteDONHANG);
				return new String[]{};
			}
			
			// The commit comes only after all three deletes have reported success.
			odbh.commit();
			
			msg = "Xóa đơn hàng thành công!";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Log.d("DonhangList.DeleteDonHang_Offline", "Exception Message = " + ex.getMessage());
			res = false;
			msg = "Xảy ra lỗi khi xóa đơn hàng (" + ex.getMessage() + ")";
		}
		finally
		{
			odbh.endTransaction();
			odbh.DBClose();		
		}
		
		 // An exception yields "0" with the message; full success yields "1" with the success
		 // message.
		 String returnResult = (res) ? "1" : "0";
		 return new String[]{returnResult, msg};
	}
	
	
	public String getNgayDonHang()
	{
		return this.ngaydh;
	}
	
	public void setNgayDonHang(String ngayDonHang)
	{
		this.ngaydh = ngayDonHang;
	}
	
	/**
	 * A percentage; the offline loader subtracts it from the total before storing tonggiatri.
	 */
	double chietkhau = 0;
	public double getChietKhau()
	{
		return this.chietkhau;
	}
	
	/**
	 * Uses df, e.g. 7.25 gives "7.25" and 10.0 gives "10".
	 */
	public String getChietKhau_F()
	{
		return df.format(this.chietkhau);
	}
	
	/**
	 * Strips commas before parsing, so "1,234.5" becomes 1234.5; null or unparsable text leaves
	 * the previous value unchanged.
	 */
	public void setChietKhau(String chietKhau)
	{
		try
		{
			this.chietkhau = Double.parseDouble(chietKhau.replaceAll(",", ""));
		}
		catch(Exception ex)
		{
			
		}
	}
	
	public void setChietKhau(double chietKhau)
	{
		this.chietkhau = chietKhau;
	}
	
}
