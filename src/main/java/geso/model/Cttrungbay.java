/*
 * Loads a customer's display programs either from a SOAP service or from the local CTTB table, and
 * fetches a text result through Model.getResultFromServiceTB. Both list loaders start the list
 * with an entry whose id is -1 and whose scheme is Chọn CTTB, so the result always has at least
 * one item.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Cttrungbay{
	
	String id	= "";
	String scheme	= "";
	String diengiai = "";
	
	static final String NAMESPACE = "http://tempuri.org/";
	
	public Cttrungbay(){
		
	}
	public Cttrungbay(String id,String scheme){
		this.id	= id ;
		this.scheme	= scheme;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getScheme() {
		return scheme;
	}
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
	
	/**
	 * Sends nppId and khId to getCTTBList and adds one entry per child of the second response
	 * property's first child. Any exception is swallowed, so a failure leaves the placeholder plus
	 * the rows added before it; a row missing CTTBID, SCHEME or DIENGIAI throws and ends the loop
	 * there.
	 */
	public static List<Cttrungbay> getAll(MainInfo info,String nppId ,String khId ){

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "getCTTBList", Cttrungbay.class);
        envelope.dotNet = true;
        HttpTransportSE httpTransport = new HttpTransportSE(info.url);
        httpTransport.debug = true;
		
		List<Cttrungbay> ls = new ArrayList<Cttrungbay>();
		ls.add(new Cttrungbay("-1", "Chọn CTTB"));
		try{
			SoapObject request = new SoapObject(NAMESPACE, "getCTTBList");
			request.addProperty("nppId", nppId);
			request.addProperty("khId", khId);
            
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            httpTransport.call(NAMESPACE + "getCTTBList", envelope);
            
			SoapObject response = (SoapObject)envelope.getResponse();
            SoapObject nsp = (SoapObject)response.getProperty(1);
            SoapObject cttb = (SoapObject) nsp.getProperty(0);
            int count = cttb.getPropertyCount();
            
			for(int i = 0 ; i < count ; i++){
                SoapObject d = (SoapObject)cttb.getProperty(i);
                Cttrungbay ct = new Cttrungbay();
				ct.setId( d.getProperty("CTTBID").toString());
				ct.setScheme( d.getProperty("SCHEME").toString());
				ct.setDienGiai( d.getProperty("DIENGIAI").toString());
				ls.add(ct);
			}
		}catch(Exception ex){ }

		return ls;
		
	}
	
	/**
	 * Parameter names and values are matched by position, so the two arrays must keep the same
	 * length and order. Any exception yields an empty string.
	 */
	public static String getChuongTrinhTBTL(MainInfo mainInfo, String khachId, String donhangId) 
	{
		try 
		{
			String [] param = { "nppId", "ddkdId", "khId", "donhangid" };
			String [] value = { mainInfo.nppId, mainInfo.ddkdId, khachId, donhangId };
			return Model.getResultFromServiceTB
					(
							"Donhang_HienThiTBTL", mainInfo.url, param, value, 
							"Donhang_HienThiTBTL", "Tien tra trung bay", 0
					);
		} 
		catch (Exception ex) { return ""; }
	}
	
	/**
	 * Reads PK_SEQ, SCHEME and DIENGIAI, in the column order the getString indexes rely on, for
	 * rows whose DANGNHAP equals info.TenDangNhap.
	 */
	public static List<Cttrungbay> getAll_Offline(Context context, MainInfo info, String Quyen ,String khId ) {
		
		List<Cttrungbay> ls = new ArrayList<Cttrungbay>();
		ls.add(new Cttrungbay("-1", "Chọn CTTB"));
		
		// The static ODBH.info is set before the helper is created and stays set after this method
		// returns.
		ODBH.info = info;
		ODBH odbh = new ODBH(context);
		// quotes in the login name are doubled so the SQL literal stays intact
		Cursor cursor = odbh.getAllDataFromQuery(" SELECT PK_SEQ, SCHEME, DIENGIAI " +
												 " FROM CTTB " +
												 " WHERE DANGNHAP = '"+ String.valueOf(info.TenDangNhap).replace("'", "''") +"' ");
		// A null cursor or an empty result leaves only the placeholder entry.
		if( cursor != null && cursor.moveToFirst() )
		{
			do 
			{
                Cttrungbay ct = new Cttrungbay();
                
				ct.setId( cursor.getString(0) );
				ct.setScheme( cursor.getString(1) );
				ct.setDienGiai( cursor.getString(2) );
				
				ls.add(ct);
				
			} while( cursor.moveToNext() );
			
		}
		
		// The cursor and the database are closed on both paths before the list is returned.
		if( cursor != null ) cursor.close();
		odbh.DBClose();
		
		return ls;
		
	}
	public String getDienGiai() {
		return diengiai;
	}
	public void setDienGiai(String dienGiai) {
		this.diengiai = dienGiai;
	}
}
