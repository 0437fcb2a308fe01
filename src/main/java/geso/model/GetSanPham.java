/*
 * Loads SANPHAM rows into seven parallel string arrays, either from the getSanphamList or
 * SanPham_GetListAll SOAP operations at info.url, or from the local SANPHAM table through ODBH.
 * Each loader replaces all seven arrays with new ones sized to the row count, so index i in masp,
 * tenSp, dongia and the rest refers to the same row. The getters then hand those arrays to
 * callers. A fresh instance holds empty arrays, so reading before any load, or after a load that
 * failed before allocating, gives length zero. The static getAll(String) touches no fields and
 * parses JSON into Tuyenbanhang objects.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetSanPham {
	final String SOAP_ACTION = "http://tempuri.org/getSanphamList";
	final String METHOD_NAME = "getSanphamList";
	final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Every loader reallocates all seven arrays together with one length, so an index valid in one
	 * is valid in all.
	 */
	private String[] masp = new String[0];
	private String[] tenSp = new String[0];
	private String[] dongia = new String[0];
	private String[] tonkho = new String[0];	
	private String[] soluong = new String[0];
	private String[] ctkm = new String[0];
	private String[] chietkhau = new String[0];

	public GetSanPham() {
		
	}

	/**
	 * Sends nppId, dhId, ddkdId and info.Sudungkho (as "type") to getSanphamList and copies each
	 * returned row into the arrays. Exceptions are swallowed without a log. If one strikes before
	 * allocation, the old arrays stay; if it strikes at row k, rows before k are filled and the
	 * rest stay null.
	 */
	public void getAll(MainInfo info,String dhId) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "GetSanPham", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			request.addProperty("nppId", info.nppId);
			request.addProperty("dhId", dhId);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("type", info.Sudungkho);
			

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(SOAP_ACTION, envelope);
			// The rows sit two levels down: the response's second child, then that child's first
			// child, whose children are one SoapObject per row.
			SoapObject result = (SoapObject) envelope.getResponse();
			SoapObject s_sp = (SoapObject) result.getProperty(1);
			s_sp = (SoapObject) s_sp.getProperty(0);
			
			int count = s_sp.getPropertyCount();
			this.masp = new String[count];
			this.tenSp = new String[count];
			this.dongia = new String[count];
			this.tonkho = new String[count];
			this.soluong = new String[count];
			this.ctkm = new String[count];
			this.chietkhau = new String[count];
			SoapObject s_sp_item;
			
			for (int i = 0; i < count; i++) {
				s_sp_item = (SoapObject) s_sp.getProperty(i);
				
				this.masp[i] = s_sp_item.getProperty("pk_seq").toString();
				this.tenSp[i] = s_sp_item.getProperty("ten").toString();				
				this.dongia[i] = s_sp_item.getProperty("dongia").toString();		
				this.tonkho[i] = s_sp_item.getProperty("hienhuu").toString();		
				// A quantity of exactly "0" is stored as "", while "5" stays "5".
				if(!s_sp_item.getProperty("soluong").toString().equals("0"))
					this.soluong[i] = s_sp_item.getProperty("soluong").toString();
				else
					this.soluong[i]= "";
				
				this.chietkhau[i] = s_sp_item.getProperty("chietkhau").toString();
				
				// A ctkmId of "NA" becomes an empty string; any other value is kept.
				if(!s_sp_item.getProperty("ctkmId").toString().equals("NA"))
					this.ctkm[i]= s_sp_item.getProperty("ctkmId").toString();
				else
					this.ctkm[i] = "";
				
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Fills masp, tenSp, dongia and tonkho from the table for the logged-in name and sets the
	 * other three arrays to empty strings. If the cursor is null or has no rows, the arrays keep
	 * their previous contents.
	 */
	public void getAll_Offline(Context context,MainInfo info,String dhId) {
		// Lay ra tat ca san pham cua db
		ODBH.info = info;
		ODBH db= new ODBH(context);
		// Doubling single quotes keeps a name such as a'b inside the SQL literal as a''b.
		Cursor spCursor = db.getAllDataFromQuery(
				" SELECT PK_SEQ, TEN, DONGIA, HIENHUU FROM SANPHAM WHERE DANGNHAP = '"
						+ String.valueOf(info.TenDangNhap).replace("'", "''") + "' ");	
		if(spCursor!=null)
		{
			if (spCursor.moveToFirst()) {
				
				// dem so dong truoc khi cap phat mang
				int count = 0;
				// The first pass only counts rows so the arrays can be sized exactly; the cursor
				// is rewound before the second pass copies values.
				do{
					count=count+1;
				}			
				while (spCursor.moveToNext());
				
				this.masp = new String[count];
				this.tenSp = new String[count];
				this.dongia = new String[count];
				this.tonkho = new String[count];
				this.soluong = new String[count];
				this.ctkm = new String[count];
				this.chietkhau = new String[count];
				int i = 0;
				
				spCursor.moveToFirst();
				do{
					this.masp[i] = spCursor.getString(0);
					this.tenSp[i] = spCursor.getString(1);				
					this.dongia[i] = spCursor.getString(2);		
					this.tonkho[i] = spCursor.getString(3);		
					this.soluong[i] = "";
					this.ctkm[i]= "";
					this.chietkhau[i] = "";
					i++;
				}			
				while (spCursor.moveToNext());
			}
		}
		// Reached on every path, including a null cursor.
		db.DBClose();
	}

	/**
	 * The getters return the stored arrays themselves, so a caller's writes change this object,
	 * and a later load replaces the arrays rather than updating ones already handed out.
	 */
	public String[] getMasp() {
		return masp;
	}

	public String[] getTensp() {
		return tenSp;
	}

	public String[] getDongia() {
		return dongia;
	}

	public String[] getTonkho() {
		return tonkho;
	}

	public String[] getSoluong() {
		return soluong;
	}

	public String[] getCtkm() {
		return ctkm;
	}

	public String[] getChietkhau() {
		return chietkhau;
	}

	/**
	 * Returns null if the text is not a JSON array. If an element lacks one of the four keys, the
	 * items parsed before it are returned.
	 */
	public static List<Tuyenbanhang> getAll(String result) {
		List<Tuyenbanhang> list = null;

		try {
			JSONArray array = new JSONArray(result);

			list = new ArrayList<Tuyenbanhang>(array.length());
			for (int i = 0; i < array.length(); i++) {
				Tuyenbanhang tbh = new Tuyenbanhang();
				tbh.setId(array.getJSONObject(i)
						.getString("tbhId"));
				tbh.setTen(array.getJSONObject(i)
						.getString("tbhTen"));
				tbh.setCurrent(array.getJSONObject(i)
						.getString("tbhCurrent"));
				tbh.setNgayId(array.getJSONObject(i)
						.getString("ngayId"));				

				list.add(tbh);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Fills only masp (from spMa), tenSp, dongia and tonkho. soluong, ctkm and chietkhau are
	 * reallocated but hold null entries, not empty strings. Failures are logged with their message
	 * and leave partial results, as in getAll.
	 */
	public void getListAll(MainInfo info) {
		final String alsonamespace = "http://tempuri.org/";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(alsonamespace, "SanPham", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		
		try {
			SoapObject request = new SoapObject(alsonamespace, "SanPham_GetListAll");

			request.addProperty("nppId", info.nppId);
			request.addProperty("ddkdId", info.ddkdId);			

			android.util.Log.d("SanPham_GetListAll", request.toString());
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(alsonamespace + "SanPham_GetListAll", envelope);
			SoapObject result = (SoapObject) envelope.getResponse();
			SoapObject s_sp = (SoapObject) result.getProperty(1);
			s_sp = (SoapObject) s_sp.getProperty(0);
			
			int count = s_sp.getPropertyCount();
			this.masp = new String[count];
			this.tenSp = new String[count];
			this.dongia = new String[count];
			this.tonkho = new String[count];
			this.soluong = new String[count];
			this.ctkm = new String[count];
			this.chietkhau = new String[count];
			SoapObject s_sp_item;
			
			for (int i = 0; i < count; i++) {
				s_sp_item = (SoapObject) s_sp.getProperty(i);
				
				this.masp[i] = s_sp_item.getProperty("spMa").toString();
				this.tenSp[i] = s_sp_item.getProperty("ten").toString();				
				this.dongia[i] = s_sp_item.getProperty("dongia").toString();		
				this.tonkho[i] = s_sp_item.getProperty("hienhuu").toString();
				android.util.Log.d("GetSanPham.getListAll", "Sp [" + i + "] ma:"
						+ this.masp[i] + ", ten:" + this.tenSp[i]);
			}
		} catch (Exception e) {
			android.util.Log.d("GetSanPham.getListAll", "Error Message = " + e.getMessage());
		}
	}
	
	
}
