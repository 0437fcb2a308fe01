/*
 * Holds one order summary and loads or changes such orders in two ways: SOAP calls to the web
 * service at MainInfo.url, and SQL run on the local ODBH database. The static loaders build lists
 * of these objects from a SOAP response, a JSON array string or a local query. The instance
 * methods then act on one loaded order through its id, khId, ngaydh, ghichu and dangnhap fields,
 * so those fields must be filled first. Every offline method assigns the shared static ODBH.info
 * before creating its helper. Every value placed inside a quoted SQL literal first goes through
 * sqlText.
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

public class DonhangList {
    /**
     * Order id, filled from sodonhang or the local PK_SEQ. HuyDonHang sends it as dhId, and the
     * offline methods match it against PK_SEQ and DONHANG_FK.
     */
    String id ="";
    String maDongBo = "";
	String khachhang = "";
	/**
	 * CapNhatDaDongBoDonHang_Offline and DeleteDonHang_Offline match DANGNHAP against this field,
	 * not against MainInfo.TenDangNhap, so it must be set first; getDonhangList_Offline fills it.
	 */
	String dangnhap = "";
	String khId = "";
	String diachi = "";
	/**
	 * Kept as text. The offline loader stores a rounded whole number here, while the SOAP and JSON
	 * loaders store the server's text as given.
	 */
	String tonggiatri ="";
	String trangthai = "0";

	
	public String ngaydh = "";
	/**
	 * Set through either setChietKhau overload and shown through getChietKhau_F; stays 0 when a
	 * loader finds no usable value.
	 */
	double chietkhau = 0D;
	/**
	 * Only the JSON loader fills this, from SOTIENGIAM.
	 */
	public double stgiam = 0D;
	

	public String ghichu="";
	public String xuatkhau="0";
	public String loaiNPP="0";
	
	public String loaiThanhToan = "0";
	
	public String daxuathoadon = "0";
	
	public String ctkmDiem_fk = "";
	public String tienKmDiem = "";
	public String SoDiemCTKM = "";
	/**
	 * True only when the source value is exactly "1"; stays false when the field is missing.
	 */
	public boolean tract = false;
	
	/**
	 * Plain format with no grouping and at most three decimals: 1234.5678 gives 1234.568 and 5.0
	 * gives 5. Separators follow the default locale.
	 */
	static final DecimalFormat df = new DecimalFormat("########0.###");
	/**
	 * Same as df but groups every three digits, e.g. 1234567.5 gives 1,234,567.5 in a locale using
	 * comma and dot.
	 */
	static final DecimalFormat df2 = new DecimalFormat("###,###,##0.###");
	/**
	 * SOAP namespace of every request; each SOAPAction is this value followed by the method name.
	 */
	static final String NAMESPACE = "http://tempuri.org/";
	
	public DonhangList() {
	}
	
	/**
	 * Prints only id, khId and ngaydh.
	 */
	public String toString() {
		return "DonhangList{" 
				+ "id:" + this.id + ","
				+ "khId:" + this.khId + ","
				+ "ngaydh:" + this.ngaydh + "}";
	}
	
	
    public String getMaDongBo() {
        return maDongBo;
    }
    public void setMaDongBo(String maDongBo) {
        this.maDongBo = maDongBo;
    }
	public String getId() {
		return id;
	}

	public void setid(String id) {
		this.id = id;
	}
	
	public String getDangNhap() {
		return dangnhap;
	}

	public void setDangNhap(String dangnhap) {
		this.dangnhap = dangnhap;
	}

	public String getKhachhang() {
		return khachhang;
	}

	public void setKhachhang(String khachhang) {
		this.khachhang = khachhang;
	}
	
	public String getKhId() {
		return khId;
	}

	public void setKhId(String khId) {
		this.khId = khId;
	}
	
	public String getDiaChi() {
		return diachi;
	}

	public void setDiaChi(String diachi) {
		this.diachi = diachi;
	}
	
	public String getTonggiatri() {
		return tonggiatri;
	}

	public void setTonggiatri(String tonggiatri) {
		this.tonggiatri = tonggiatri;
	}
	

	/**
	 * Fetches return orders for the order date ngayDonHang (sent as "ngaydh"). Exceptions are
	 * swallowed, so a failed call and an empty result both give an empty list.
	 */
	public static List<DonhangList> getDonTrahangList(MainInfo info, String khId_tralai_id, String khid, String ngayDonHang) {
		List<DonhangList> lstTralai = null;
    	DonhangList th = null;
    	String METHOD_NAME = "getDontrahangList";
    	lstTralai = new ArrayList<DonhangList>();
    	// SOAP 1.1 envelope with ksoap2's .NET mode switched on, posted to info.url.
    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    	envelope.addMapping(NAMESPACE, METHOD_NAME, DonhangList.class);
    	
    	envelope.dotNet = true;
    	HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
    	androidHttpTransport.debug = true;
    	
    	try {
    		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    		request.addProperty("ddkdId", info.ddkdId);
    		request.addProperty("khId", khid);
    		request.addProperty("ngaydh", ngayDonHang);
    		
    		Log.d("DonhangList.getDonTrahangList", "ddkdId " + info.ddkdId);
			Log.d("DonhangList.getDonTrahangList", "khId " +khid);
			Log.d("DonhangList.getDonTrahangList", "ngaydh " +ngayDonHang);
    		
    		envelope.setOutputSoapObject(request);
    		
    		envelope.bodyOut = request;
    		
    		// Blocking network call, and Android rejects network use on the main thread, so
    		// callers must run this in the background. Rows sit under the first child of the
    		// response's second property, one child per row.
    		androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
    		SoapObject result = (SoapObject) envelope.getResponse();
    		
    		SoapObject soPro = (SoapObject) result.getProperty(1);
            SoapObject Pro = (SoapObject) soPro.getProperty(0);
                
            String value = "";
            // Required fields are read by name. A missing one throws, the outer catch swallows it,
            // and the rows added before it are returned.
            for (int i = 0; i < Pro.getPropertyCount(); i++) {
            	th = new DonhangList();
            	
            	SoapObject row = (SoapObject) Pro.getProperty(i);
            	
            	value = row.getProperty("sodonhang").toString();
                th.setid(value);
                value = row.getProperty("khTen").toString();
                th.setKhachhang(value);
                value = row.getProperty("khId").toString();
                th.setKhId(value);
                value = row.getProperty("tonggiatri").toString();
                th.setTonggiatri(value);
                value = row.getProperty("trangthai").toString();
                th.setTrangthai(value);	
                
                try
				{
					value = row.getProperty("ngaynhap").toString();
					// The date is split on dashes and the parts reversed, so yyyy-MM-dd becomes
					// dd-MM-yyyy. With fewer than three parts, ngaydh keeps its empty default.
					String[] arr = value.split("-");
					
					if (arr.length >= 3) {						
						value = arr[2] + "-" + arr[1] + "-" + arr[0]; 
						th.setNgayDonHang(value);
					}
				} catch (Exception er) { }
				
				try
				{
					// MADONGBO is optional; when it is absent, maDongBo stays empty.
					value = row.getProperty("MADONGBO").toString();
					th.setMaDongBo(value);
				} catch (Exception er) { }
				
				Log.d("DonhangList.getDonTrahangList", "sodonhang" + th.getId());
				Log.d("DonhangList.getDonTrahangList", "tonggiatri" + th.getTonggiatri());
				
                lstTralai.add(th);
            }
    	} catch (Exception er) { }

		return lstTralai;
	}
	
	/**
	 * Parses a JSON array of order objects into one DonhangList per element. A JSONException
	 * inside the loop, such as a missing required key, stops parsing, and the entries read so far
	 * are returned.
	 */
	public static List<DonhangList> getDonhangList(String data) {
	    List<DonhangList> donhangList= null; // stays null if the JSON array cannot be parsed
	    JSONArray jsonarray;
        try {
            jsonarray = new JSONArray(data);            
            donhangList= new ArrayList<DonhangList>(jsonarray.length());
            
			for (int i = 0; i < jsonarray.length(); i++) {
			    DonhangList dh = new DonhangList();
			    dh.setid(jsonarray.getJSONObject(i).getString("sodonhang"));
			    dh.setKhachhang(jsonarray.getJSONObject(i).getString("khTen"));
			    dh.setKhId(jsonarray.getJSONObject(i).getString("khId"));
			    dh.setTonggiatri(jsonarray.getJSONObject(i).getString("tonggiatri"));
			    dh.setTrangthai(jsonarray.getJSONObject(i).getString("trangthai"));
			    dh.loaiNPP = jsonarray.getJSONObject(i).getString("loaiNPP");
			    dh.loaiThanhToan= jsonarray.getJSONObject(i).getString("THANHTOAN");
			    dh.ghichu = jsonarray.getJSONObject(i).getString("ghichu");
			    dh.ngaydh = jsonarray.getJSONObject(i).getString("ngaynhap");
			    
			    try
			    {
			    	// tract is optional; if it is absent, only a log line is written and the field
			    	// stays false.
			    	dh.tract = jsonarray.getJSONObject(i).getString("tract").equals("1");
			    }
			    catch (Exception e)
			    {
			    	Log.d("donhangList", "dh.tract  fail ");
			    }
			    dh.daxuathoadon= jsonarray.getJSONObject(i).getString("daxuathoadon");
			    dh.ctkmDiem_fk= jsonarray.getJSONObject(i).getString("ctkmDiem_fk");
			    dh.SoDiemCTKM= jsonarray.getJSONObject(i).getString("SoDiemCTKM");
			    try
                {
			    	// MADONGBO and chietkhau are optional: a missing key or a non-numeric
			    	// chietkhau leaves the default.
			    	dh.setMaDongBo(jsonarray.getJSONObject(i).getString("MADONGBO"));
                }catch (Exception e) { }
			    try
	            {
				    dh.chietkhau = Double.parseDouble( jsonarray.getJSONObject(i).getString("chietkhau") );
	            }catch (Exception e) { }
			    // SOTIENGIAM is required and parsed outside any try. A non-numeric value throws
			    // NumberFormatException out of this method, because only JSONException is caught.
			    dh.stgiam = Double.parseDouble( jsonarray.getJSONObject(i).getString("SOTIENGIAM") );
			    
				donhangList.add(dh);
			}
		} catch (JSONException e) { e.printStackTrace(); }
	    
	    return donhangList;
	}
	
	
	/**
	 * Fetches orders for the sales rep, distributor, customer, date and range. Any failure is only
	 * logged, and the rows read before it are returned, so an empty list can mean either no orders
	 * or a failed call.
	 */
	public static List<DonhangList> getDonhangList(MainInfo info, String unused, String khid, String ngayDonHang, String tungay, String denngay) {
		String METHOD_NAME = "getDonhangList";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    	envelope.addMapping(NAMESPACE, METHOD_NAME, DonhangList.class);
    	
    	envelope.dotNet = true;
    	HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
    	androidHttpTransport.debug = true;
    	List<DonhangList> listDonhang = new ArrayList<DonhangList>();
    	
    	try 
    	{
    		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    		
    		// Add params
    		request.addProperty("ddkdId", info.ddkdId);
    		request.addProperty("nppId", info.nppId);  
    		request.addProperty("khId", khid);  
    		request.addProperty("ngaydh", ngayDonHang);
    		request.addProperty("batdau", tungay);
    		request.addProperty("ketthuc", denngay);
    		
    		Log.d("donhangList", "nppId = " + info.nppId); 
    		Log.d("donhangList", "ddkdId = " + info.ddkdId); 
    		Log.d("donhangList", "khId = " + khid); 
    		Log.d("donhangList", "batdau = " + tungay); 
    		Log.d("donhangList", "ketthuc = " + denngay); 
    		
    		envelope.setOutputSoapObject(request);
    		
    		envelope.bodyOut = request;
    		
    		androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
    		SoapObject result = (SoapObject) envelope.getResponse();
    		
    		SoapObject soPro = (SoapObject) result.getProperty(1);

    		SoapObject Pro = (SoapObject) soPro.getProperty(0);
    		int count = Pro.getPropertyCount();
    		Log.d("donhangList", "count = " + count);
    		
    		for(int i = 0; i < count; i++)
    		{
    			DonhangList dh = new DonhangList();
    			SoapObject d = (SoapObject) Pro.getProperty(i);
    			dh.setid(d.getProperty("sodonhang").toString());
    			dh.setKhachhang(d.getProperty("khTen").toString());
    			dh.setKhId(d.getProperty("khId").toString());
    			dh.setTonggiatri(d.getProperty("tonggiatri").toString());
    			dh.setTrangthai(d.getProperty("trangthai").toString());
    			dh.loaiNPP = d.getProperty("loaiNPP").toString();
    			dh.loaiThanhToan= d.getProperty("THANHTOAN").toString();
    			dh.ghichu = d.getProperty("ghichu").toString();
    			// ngaydh first takes the raw server text; the block below replaces it with the
    			// reordered dd-MM-yyyy form when the text has three dash parts.
    			dh.ngaydh = d.getProperty("ngaynhap").toString();
    			try
    		    {
    				dh.tract = d.getProperty("tract").toString().equals("1");
    		    }
    		    catch (Exception e)
    		    {
    		    	Log.d("donhangList", "dh.tract  fail ");
    		    }
    			
    			dh.daxuathoadon= d.getProperty("daxuathoadon").toString();
    			
    			try {
        			String ngaynhap = d.getProperty("ngaynhap").toString();
        			
        			String[] arr = ngaynhap.split("-");
        			if (arr.length >= 3) {
        				ngaynhap = arr[2] + "-" + arr[1] + "-" + arr[0];
        				dh.setNgayDonHang(ngaynhap);
        			}
        		} catch (Exception e) { }
    			
    			// chietkhau is optional; a missing or non-numeric value leaves it at 0.
    			try {
        			dh.setChietKhau(Double.parseDouble( d.getProperty("chietkhau").toString() ));
    			}catch (Exception e) { } 
    			listDonhang.add(dh);
    			
    			
    		}
    	}catch(Exception e) {
    		Log.d("donhangList", "dh.xuatkhau = " + e.getMessage());
    	}
    	
		return listDonhang;
	}
	
	/**
	 * Reads local orders of the logged-in user with DADONGBO = 0, optionally limited to one
	 * trangthai value; null or blank trangthai applies no status filter.
	 */
	public static List<DonhangList> getDonhangList_Offline(Context mCtx, MainInfo mainInfo, String trangthai) {
		ODBH.info = mainInfo;
		ODBH dbh = new ODBH(mCtx);
		
		// tonggiatri starts from the sum over lines of soluong * DONGIA * (1 + thuevat/100) minus
		// the tax-adjusted line chietkhau. It then subtracts three amounts, each counted as 0 when
		// its sum is null: promotion rows with SPMA null, U_DUYETTRAKHUYENMAI_DONHANG payments
		// (skipped when the customer's THANHTOAN is 0), and U_DONHANG_CHIETKHAUBOSUNG amounts.
		// With thuevat 0: 10 units at 100 with line chietkhau 50 give 950; minus a 50 promotion,
		// that is 900.
		String sql = " SELECT   A.PK_SEQ AS DHID, B.TEN AS KHTEN, B.PK_SEQ AS KHID,"
                + "         ( "
                + "\t\t\t(select sum(soluong * DONGIA*(1+thuevat/100) - chietkhau*(1+thuevat/100)) from U_donhang_sp where donhang_fk = a.pk_seq )          "
                + "\t\t  \t-  case when (select sum(tonggiatri) as giatriKM from U_donhang_ctkm_trakm where donhang_fk = a.pk_seq and SPMA is null ) is null " 
                + "\t\t\t\t\t\tthen 0 else (select sum(tonggiatri) as giatriKM from U_donhang_ctkm_trakm where donhang_fk = a.pk_seq and SPMA is null ) end "
                + "\t\t    - case when  b.THANHTOAN = 0 or " 
                + "\t\t           ( select sum(thanhtoan) as giatriKMTL from U_DUYETTRAKHUYENMAI_DONHANG where donhang_fk = a.pk_seq ) is null "
                + "\t\t\t\t\tthen 0 else ( select sum(thanhtoan) as giatriKMTL from U_DUYETTRAKHUYENMAI_DONHANG where donhang_fk = a.pk_seq )   end "
                + "\t\t    -  case when ( select sum(thanhtien) as giatriTLBS from U_DONHANG_CHIETKHAUBOSUNG where donhang_fk = a.pk_seq ) is null then 0 else  ( select sum(thanhtien) as giatriTLBS from U_DONHANG_CHIETKHAUBOSUNG where donhang_fk = a.pk_seq ) end "
                + "\t\t   ) as tonggiatri, A.CHIETKHAU AS CHIETKHAU, A.NGAYNHAP AS NGAYDH, A.TRANGTHAI AS TRANGTHAI, B.DIACHI AS DIACHI, A.DANGNHAP AS DANGNHAP "
                + ", CASE when A.GHICHU IS NULL THEN '' ELSE A.GHICHU end  AS GHICHU," 
                + "  B.XUATKHAU,B.THANHTOAN,B.LOAINPP FROM U_DONHANG A "
                + " INNER JOIN KHACHHANG B ON A.KHACHHANG_FK = B.PK_SEQ AND A.DANGNHAP = B.DANGNHAP "
                + " INNER JOIN U_DONHANG_SP C ON A.PK_SEQ = C.DONHANG_FK AND A.DANGNHAP = B.DANGNHAP ";
		
		// DADONGBO = 0 keeps only orders that CapNhatDaDongBoDonHang_Offline has not marked, so a
		// marked order drops out of this list.
		sql += " WHERE A.DANGNHAP = '" + sqlText(mainInfo.TenDangNhap) + "' AND A.DADONGBO = 0 ";
		
		if(trangthai == null)
			trangthai = "";
		trangthai = trangthai.trim();
		
		sql += (trangthai.length() > 0) ? " AND A.TRANGTHAI = '" + sqlText(trangthai) + "' " : "";
		// The inner join to U_DONHANG_SP keeps only orders with at least one line and repeats each
		// order once per line. GROUP BY folds the repeats back to one row, and the totals come
		// from correlated subqueries, so repeated lines do not inflate them.
		sql += " GROUP BY A.PK_SEQ, B.TEN, B.PK_SEQ, A.CHIETKHAU, A.NGAYNHAP, B.DIACHI " ;
		sql += " ORDER BY A.NGAYNHAP DESC, A.PK_SEQ DESC ";
		
		Log.d("Lay Don hang List", sql);
		
		Cursor cursor = dbh.getAllDataFromQuery(sql);
		List<DonhangList> donhangList= new ArrayList<DonhangList>();
		
		// A null cursor or an empty result gives an empty list.
		if(cursor != null && cursor.moveToFirst())
		{
			do 
			{
				DonhangList dh = new DonhangList();
				
				// Indices follow the SELECT order: 0 DHID, 1 KHTEN, 2 KHID, 3 tonggiatri, 4
				// CHIETKHAU, 5 NGAYDH, 6 TRANGTHAI, 7 DIACHI, 8 DANGNHAP, 9 GHICHU, 10 XUATKHAU,
				// 11 THANHTOAN, 12 LOAINPP. Change both together. The total is rounded before the
				// cast, so 1234.5 is stored as "1235".
				double tongcong = Double.parseDouble(cursor.getString(3)) ;
				double chietkhau = Double.parseDouble(cursor.getString(4)) ;
				tongcong = Math.round(tongcong);
				
				dh.setid(cursor.getString(0));
				dh.setKhachhang(cursor.getString(1));
				dh.setKhId(cursor.getString(2));
				dh.setTonggiatri(Long.toString((long) tongcong));
				dh.setChietKhau(chietkhau);
				dh.setNgayDonHang(cursor.getString(5));
				dh.setTrangthai(cursor.getString(6));
				dh.setDiaChi(cursor.getString(7));
				dh.setDangNhap(cursor.getString(8));
				dh.ghichu= cursor.getString(9);
				dh.xuatkhau= cursor.getString(10);
				dh.loaiThanhToan= cursor.getString(11);
				dh.loaiNPP= cursor.getString(12);
				donhangList.add(dh);
			} while (cursor.moveToNext());
		}
		
		dbh.DBClose();
		Log.d("Lay Don hang List", "count=" + donhangList.size());
		return donhangList;
	}
	
	
	public String getTrangthai() {
		return trangthai;
	}
	
	public void setTrangthai(String trangthai) {
		this.trangthai = trangthai;
	}
	
	/**
	 * Calls getDonhangList with only ddkdId, khId and ngaydh. Returns an empty string when the
	 * call and the row reads succeed, otherwise "115.Exception: " followed by the exception
	 * message.
	 */
	public String getMsg(MainInfo info, String unused, String khid, String ngayDonHang) {
		String METHOD_NAME = "getDonhangList";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    	envelope.addMapping(NAMESPACE, "DonhangList", this.getClass());
    	
    	envelope.dotNet = true;
    	HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
    	androidHttpTransport.debug = true;
    	List<DonhangList> listDonhang = new ArrayList<DonhangList>();
    	
    	try 
    	{
    		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    		
    		// Add params
    		request.addProperty("ddkdId", info.ddkdId);    		
    		request.addProperty("khId", khid);  

    		request.addProperty("ngaydh", ngayDonHang);    		
    		
    		envelope.setOutputSoapObject(request);
    		
    		envelope.bodyOut = request;
    		
    		androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
    		SoapObject result = (SoapObject) envelope.getResponse();
    		
    		SoapObject soPro = (SoapObject) result.getProperty(1);

    		SoapObject Pro = (SoapObject) soPro.getProperty(0);
    		int count = Pro.getPropertyCount();
    		for(int i = 0; i < count; i++)
    		{
    			DonhangList dh = new DonhangList();
    			SoapObject d = (SoapObject) Pro.getProperty(i);
    			dh.setid(d.getProperty("sodonhang").toString());
    			dh.setKhachhang(d.getProperty("khTen").toString());
    			dh.setKhId(d.getProperty("khId").toString());
    			dh.setTonggiatri(d.getProperty("tonggiatri").toString());
    			dh.setTrangthai(d.getProperty("trangthai").toString());
    			
    			listDonhang.add(dh);
    		}
    	}catch(Exception e){
    		return "115.Exception: " + e.getMessage();
    	}
    	
		return "";
	}
	

	/**
	 * Sends this order's ddkdId, khId, ngaydh, id and ghichu to deleteDonhang and returns {RESULT,
	 * MSG} from the service's first row. Any exception gives {"0", message}.
	 */
	public String[] HuyDonHang(MainInfo info) {
		String METHOD_NAME = "deleteDonhang";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
    	envelope.addMapping(NAMESPACE, "DonhangList", this.getClass());
    	
    	envelope.dotNet = true;
    	HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
    	androidHttpTransport.debug = true;
    	
    	String RESULT = "0";
    	String MESSAGE = "";
    	try
    	{
    		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
    		
    		// Add params
    		request.addProperty("ddkdId", info.ddkdId);    	
    		request.addProperty("khId", this.khId);  
    		request.addProperty("ngaydh", this.ngaydh);   
        	request.addProperty("dhId", this.id);   
        	request.addProperty("ghichu", this.ghichu);   
        	
        	envelope.setOutputSoapObject(request);
        	envelope.bodyOut = request;
        	
    		androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);
    		SoapObject result = (SoapObject) envelope.getResponse();
    		SoapObject soPro = (SoapObject) result.getProperty(1);
    		SoapObject Pro = (SoapObject) soPro.getProperty(0);
    		int count = Pro.getPropertyCount();
    		// Only the first row is read; an empty result keeps the defaults {"0", ""}.
    		if(count > 0){
	    		
	    		SoapObject d = (SoapObject) Pro.getProperty(0);
	    		RESULT = d.getProperty("RESULT").toString();
	    		MESSAGE = d.getProperty("MSG").toString();
    		}	    		    		
    	} catch(Exception e){
    		e.printStackTrace();
    		return new String[]{"0", e.getMessage()};
    	}
    
		return new String[]{RESULT, MESSAGE};
	}
	
    /**
     * In one transaction, sets this order's TRANGTHAI to '2' with the current ghichu and adds its
     * quantities back to SANPHAM.HIENHUU. It then removes the order's rows from the two discount
     * tables. Returns {"1", text} on success and {"0", text with the exception message} on
     * failure.
     */
    public String[] HuyDonHang_Offline(Context mCtx, MainInfo mainInfo) {
        ODBH.info = mainInfo;
        ODBH dbh = new ODBH(mCtx);
        dbh.beginTransaction();
        
        String MESSAGE = "";
        boolean result_status = true;
        try
        {   
                // quotes in the note are doubled so the SQL literal stays intact
                String ghichuSql = sqlText(this.ghichu);
                String dhIdSql = sqlText(this.id);
                String tenDangNhapSql = sqlText(mainInfo.TenDangNhap);
                // Only the status and note change here; the U_DONHANG row and its lines stay in
                // place.
                String query = "UPDATE U_DONHANG SET  TRANGTHAI = '2' , ghichu='"  +ghichuSql+"'  where PK_SEQ = '" + dhIdSql + "' AND DANGNHAP = '" + tenDangNhapSql + "' "; 
                dbh.UpdateData(query);
                query= " SELECT SANPHAM_FK, SOLUONG  FROM U_DONHANG_SP  WHERE DONHANG_FK = '" + dhIdSql + "' AND DANGNHAP = '" + tenDangNhapSql + "' ";
                Log.d("DonhangList.DeleteDonHang_Offline" , "spQuery = " + query);
                Cursor c= dbh.getAllDataFromQuery(query);
                if(c.moveToFirst()){
                    do {
                        // Quantities are added, not set: a line with SOLUONG 5 on a product with
                        // HIENHUU 20 leaves HIENHUU at 25.
                        query= " UPDATE SANPHAM SET HIENHUU = HIENHUU + "+c.getString(1)+" WHERE PK_SEQ = '"+ sqlText(c.getString(0)) +"' AND DANGNHAP = '" + tenDangNhapSql + "' ";
                        Log.d("Cap nhat so luong khi xoa", query);
                        dbh.UpdateData(query);
                    } while (c.moveToNext());
                }
                
                // The inner join to CTKM means a promotion line whose CTKM row is missing for this
                // login adds nothing back.
                query= " SELECT DHTKM.SANPHAM_FK AS SANPHAM_FK, DHTKM.SOLUONG AS SOLUONG  FROM U_DONHANG_CTKM_TRAKM DHTKM  INNER JOIN CTKM CTKM ON CTKM.PK_SEQ = DHTKM.CTKM_FK AND DHTKM.DANGNHAP = CTKM.DANGNHAP  WHERE DHTKM.DONHANG_FK = '" + dhIdSql + "' AND DHTKM.DANGNHAP = '" + tenDangNhapSql + "' "
                        + "\t\tAND DHTKM.SANPHAM_FK <> -1 AND DHTKM.SOLUONG > 0 AND CTKM.KHO_FK = 100000";
                Log.d("DonhangList.DeleteDonHang_Offline" , "kmQuery = " + query);
                c= dbh.getAllDataFromQuery(query);
                if(c.moveToFirst()){
                    do {
                        query= " UPDATE SANPHAM SET HIENHUU = HIENHUU + "+c.getString(1)+" WHERE PK_SEQ = '"+ sqlText(c.getString(0)) +"' AND DANGNHAP = '" + tenDangNhapSql + "' ";
                        Log.d("Cap nhat so luong khi xoa", query);
                        dbh.UpdateData(query);
                    } while (c.moveToNext());
                }
                
                // After these deletes, the offline total query no longer subtracts these amounts
                // for this order.
                query="delete FROM U_DUYETTRAKHUYENMAI_DONHANG where DONHANG_FK = '" + dhIdSql + "'  ";
                Log.d("DonhangList.XoaDonHang.", "Xoachietkhau :"+query);
                dbh.Delete(query);
                
                query="delete FROM U_DONHANG_CHIETKHAUBOSUNG where DONHANG_FK = '" + dhIdSql + "'";
                Log.d("DonhangList.XoaDonHang.", "Xoachietkhaubosung :"+query);
                dbh.Delete(query);

                // commit is reached only when every earlier step succeeded; endTransaction and
                // DBClose run in finally on both paths.
                dbh.commit();
                result_status = true;
                MESSAGE = "Hủy đơn hàng thành công!";
        }catch(Exception e) {
            result_status = false;
            e.printStackTrace();
            Log.d("DonhangList.DeleteDonHang_Offline", "Exception Message = " + e.getMessage());
            MESSAGE = "Xảy ra lỗi khi hủy đơn hàng (" + e.getMessage() + ")";
        } finally {
            dbh.endTransaction();
            dbh.DBClose();
        }
        
        return new String[] {(result_status) ? "1" : "0", MESSAGE};
    }
	
	/**
	 * Sets DADONGBO to '1' for this order, matched on id and dangnhap, so getDonhangList_Offline
	 * stops listing it. Returns {"1", text} on success and {"0", text} on an exception.
	 */
	public String[] CapNhatDaDongBoDonHang_Offline(Context mCtx, MainInfo mainInfo) {
		ODBH.info = mainInfo;
		ODBH dbh = new ODBH(mCtx);
		dbh.beginTransaction();
		
		String MESSAGE = "";
		boolean ketqua = false;
		try
		{
			dbh.UpdateData("UPDATE U_DONHANG SET DADONGBO = '1' where PK_SEQ = '" + sqlText(this.id) + "' AND DANGNHAP = '" + sqlText(this.dangnhap) + "' ");
			
			dbh.commit();
			ketqua = true;
			MESSAGE = "Cập nhật đơn hàng " + this.id + " thành trạng thái đã đồng bộ thành công!";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.d("DonhangList.CapNhatDaDongBoDonHang_Offline", "Exception Message = " + e.getMessage());
			MESSAGE = "Xảy ra lỗi khi cập nhật trạng thái đã đồng bộ cho đơn hàng " + this.id + " (" + e.getMessage() + ")";
		}
		finally
		{
			dbh.endTransaction();
			dbh.DBClose();
		}
		
		return new String[] {(ketqua) ? "1" : "0", MESSAGE};
	}
	
	
	/**
	 * Removes this order's lines, promotion rows and discount rows, then the U_DONHANG row, all in
	 * one transaction, matched on id and dangnhap.
	 */
	public String[] DeleteDonHang_Offline(Context mCtx, MainInfo mainInfo) {
		ODBH.info = mainInfo;
		ODBH dbh = new ODBH(mCtx);
		dbh.beginTransaction();
		
		String MESSAGE = "";
		boolean ketqua = false;
		try
		{
			// Child rows are deleted before the parent U_DONHANG row.
			String query = "DELETE FROM U_DONHANG_SP WHERE DONHANG_FK = '" + sqlText(this.id) + "' AND DANGNHAP = '" + sqlText(this.dangnhap) + "' ";
			
			Log.d("DonhangList","deletesp query = " + query);
			
			boolean result = dbh.Delete(query);
			// A false result returns a zero-length array and skips commit, so callers must check
			// the length before reading index 0. finally still ends the transaction and closes the
			// helper.
			if(!result)
			{
				Log.d("4.Loi khi cap nhat DonHang_SanPham", query);
				return new String[0];
			}
			
		
			query = "DELETE FROM U_DONHANG_CTKM_TRAKM WHERE DONHANG_FK = '" + sqlText(this.id) + "' AND DANGNHAP = '" + sqlText(this.dangnhap) + "'";
			
			Log.d("DonhangList","deletekm query = " + query);
			
			result = dbh.Delete(query);
			if(!result)
			{
				Log.d("4.Loi khi cap nhat DONHANG_CTKM_TRAKM", query);
				return new String[0];
			}
			
			// The results of these two deletes are not checked, so an order with no such rows
			// still proceeds to the parent delete.
			String query2="delete FROM U_DUYETTRAKHUYENMAI_DONHANG where DONHANG_FK = '" + sqlText(this.id) + "'  ";
            Log.d("DonhangList.DeleteDonHang_Offline", "Xoachietkhau :"+query2);
            dbh.Delete(query2);
            
            query2="delete FROM U_DONHANG_CHIETKHAUBOSUNG where DONHANG_FK = '" + sqlText(this.id) + "'";
            Log.d("DonhangList.DeleteDonHang_Offline", "Xoachietkhaubosung :"+query2);
            dbh.Delete(query2);
			
			query = "DELETE FROM U_DONHANG WHERE PK_SEQ = '" + sqlText(this.id) + "' AND DANGNHAP = '" + sqlText(this.dangnhap) + "'";
			Log.d("DonhangList","delete donhang query = " + query);
			
			result = dbh.Delete(query);
			if(!result)
			{
				Log.d("4.Loi khi cap nhat DONHANG", query);
				return new String[0];
			}
			
			dbh.commit();
			ketqua = true;
			MESSAGE = "Xóa đơn hàng thành công!";
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.d("DonhangList.DeleteDonHang_Offline", "Exception Message = " + e.getMessage());
			MESSAGE = "Xảy ra lỗi khi xóa đơn hàng (" + e.getMessage() + ")";
		}
		finally
		{
			dbh.endTransaction();
			dbh.DBClose();
		}
		
		return new String[] {(ketqua) ? "1" : "0", MESSAGE};
	}
	
	public String getNgayDonHang() {
		return ngaydh;
	}
	
	public void setNgayDonHang(String ngaydonhang) {
		this.ngaydh = ngaydonhang;
	}
	
	public double getChietKhau() {
		return chietkhau;
	}
	
	/**
	 * Formats with df, e.g. 12.5 gives "12.5" and 1000.0 gives "1000".
	 */
	public String getChietKhau_F()
	{
		return df.format(chietkhau);
	}
	
	/**
	 * Strips commas before parsing, so "1,234.5" becomes 1234.5. A null or non-numeric value
	 * leaves the previous chietkhau unchanged, because the exception is swallowed.
	 */
	public void setChietKhau(String chietkhau)
	{
		try
		{
			this.chietkhau = Double.parseDouble(chietkhau.replaceAll(",", ""));
		}
		catch(Exception e) { }
	}
	
	public void setChietKhau(double chietkhau)
	{
		this.chietkhau = chietkhau;
	}
	
	/**
	 * Doubles each single quote so the value stays inside a quoted SQL literal: O'Hara becomes
	 * O''Hara. null is returned as null.
	 */
	private static String sqlText(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}
	

}
