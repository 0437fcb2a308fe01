/*
 * Models one NhaPhanPhoi record and wraps the SOAP web service calls made for it through ksoap2
 * over HTTP to mainInfo.url. getNppOfDdkdList fetches the records for mainInfo.ddkdId into a list
 * headed by a placeholder entry. The instance methods XacDinhToaDo, ViengTham and RoiKhoi send
 * this.id, with a position or ddkdId, and turn the server's reply into a Vietnamese message for
 * display. Each call builds its own envelope and transport, so calls share no connection state.
 * Failures are caught and logged, so callers get a list or a message instead of an exception.
 */
package geso.model;

import android.content.Context;
import android.util.Log;

import geso.info.MainInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class NhaPhanPhoi implements Serializable
{
	 
    private static final long serialVersionUID = 1L;
    /**
     * Prefixes every SOAP method name and forms the SOAPAction passed to call(...), so it must
     * match the service's namespace.
     */
    final String NAMESPACE = "http://tempuri.org/";
    
    /**
     * All six values are kept as the strings the service returns, lat and lon included; nothing
     * here parses them as numbers.
     */
    private String id;
    private String ten;
    private String diachi;
    private String dienthoai;
    private String lat;
    private String lon;
    
    /**
     * Distributor type from the loaiNPP column of getNhaPhanPhoiList; 0 when the row has none.
     */
    public int loaiNpp = 0;
    
    /**
     * Starts every field as an empty string rather than null, so getters and toString on a blank
     * record give empty text.
     */
    public NhaPhanPhoi(){
	    this.id = "";
	    this.ten = "";
	    this.diachi = "";
	    this.dienthoai = "";
	    this.lat = "";
	    this.lon = "";
    }
    
    public NhaPhanPhoi(String id, String ten, String diachi, String dienthoai, String lat, String lon){
	    this.id = id;
	    this.ten = ten;
	    this.diachi = diachi;
	    this.dienthoai = dienthoai;
	    this.lat = lat;
	    this.lon = lon;
    }

    public String getId(){
    	return id;
    }
    public void setId(String id){
    	this.id = id;
    }
    public String getTen(){
    	return ten;
    }
    public void setTen(String ten){
    	this.ten = ten;
    }
    public String getDiachi(){
    	return diachi;
    }
    public void setDiachi(String diachi){
    	this.diachi = diachi;
    }
    public String getDienthoai(){
    	return dienthoai;
    }
    public void setDienthoai(String dienthoai){
    	this.dienthoai = dienthoai;
    }
    public String getLat(){
    	return lat;
    }
    public void setLat(String lat){
    	this.lat = lat;
    }
    public String getLon(){
    	return lon;
    }
    public void setLon(String lon){
    	this.lon = lon;
    }
    
    /**
     * Blocking call to getNhaPhanPhoiList for mainInfo.ddkdId. Index 0 of the result is always the
     * placeholder with an empty id, and real rows start at index 1; on failure the list holds the
     * placeholder plus any rows parsed before the error.
     */
    public List<NhaPhanPhoi> getNppOfDdkdList(MainInfo mainInfo)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "NPP", this.getClass());
		// Lets ksoap2 format request parameters the way ASP.NET services expect.
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);        
		// Keeps the raw request and response XML on the transport so they can be inspected.
		httpTransport.debug = true;
		List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>();
		//them chu Chon NPP --
		NhaPhanPhoi npp = new NhaPhanPhoi("", "Chọn nhà phân phối", "", "", "", "");
		// Added before the request so the returned list is never empty, even when the call fails.
		nppList.add(npp);
		
		try 
		{        
			SoapObject request = new SoapObject(NAMESPACE, "getNhaPhanPhoiList"); 
			request.addProperty("ddkdId", mainInfo.ddkdId);
			Log.d("NhaPhanPhoi", "getNppOfDdkdList: ddkdId = " + mainInfo.ddkdId);
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			// Blocking HTTP request; Android forbids network I/O on the main thread, so there it
			// throws and the catch returns only the placeholder.
			httpTransport.call(NAMESPACE + "getNhaPhanPhoiList", envelope);
			// Reads the reply as a table: the response's second child, then its first child, whose
			// children are the rows. A reply of any other shape fails a cast and lands in the
			// catch.
			SoapObject result = (SoapObject) ((SoapObject)((SoapObject) envelope.getResponse()).getProperty(1)).getProperty(0);
			
			int count = result.getPropertyCount();
			Log.d("NhaPhanPhoi", "getNppOfDdkdList: count = " + count);
			
			// Example: a reply with 3 rows gives a list of 4, the placeholder followed by the rows
			// in reply order.
			for(int i = 0; i < count; i++)
			{
				NhaPhanPhoi item = new NhaPhanPhoi();
				SoapObject row = (SoapObject)result.getProperty(i);
				// Column names must match exactly. A missing column throws and ends the loop, and
				// rows already added stay in the list.
				item.id = row.getProperty("PK_SEQ").toString();
				item.ten = row.getProperty("TEN").toString();
				item.diachi = row.getProperty("DIACHI").toString();
				item.dienthoai = row.getProperty("DIENTHOAI").toString();
				item.lat = row.getProperty("LAT").toString();
				item.lon = row.getProperty("LONG").toString();
				// loaiNPP is optional: a missing or non-numeric value is swallowed here, so the
				// row is still added with loaiNpp 0.
				try { item.loaiNpp = Integer.parseInt(row.getProperty("loaiNPP").toString()); } catch (Exception e) { }
				
				nppList.add(item);
				Log.d("NhaPhanPhoi", "getNppOfDdkdList: " + item.toString());
			}
			
		} 
		catch (Exception ex) 
		{
			Log.d("NhaPhanPhoi", "getNppOfDdkdList: Exception Message = " + ex.getMessage());
        }
        return nppList;
    }
    
    public List<NhaPhanPhoi> getNppList_Offline(Context context, String userId)
	{
		List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>();
		
        return nppList;
    }
    
    /**
     * Sends lat, lon and this.id, so id must be set first. A positive reply means success, -2
     * means coordinates were already set, -5 means invalid coordinates, and anything else means
     * failure.
     */
    public String XacDinhToaDo(MainInfo mainInfo, String lat, String lon)
	{
		String result = "";
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "NhaPhanPhoi_XacDinhToaDo", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);        
		httpTransport.debug = true;
		
		try 
		{
			SoapObject request = new SoapObject(NAMESPACE, "NhaPhanPhoi_XacDinhToaDo");
			request.addProperty("lat", lat);
			request.addProperty("lon", lon);
			request.addProperty("nppId", this.id);
			Log.d("NhaPhanPhoi", "XacDinhToaDo: lat = " + lat);
			Log.d("NhaPhanPhoi", "XacDinhToaDo: lon = " + lon);
			Log.d("NhaPhanPhoi", "XacDinhToaDo: nppId = " + this.id);	
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			httpTransport.call(NAMESPACE + "NhaPhanPhoi_XacDinhToaDo", envelope);
			result = ((SoapPrimitive) envelope.getResponse()).toString();
			Log.d("NhaPhanPhoi", "XacDinhToaDo: result = " + result);
			
			// Example: a reply such as "OK" fails to parse, becomes 0, matches neither code below
			// and gets the failure message. "-2" parses to -2, fails the positive check, then
			// matches by string.
			int resultInt = 0;
			try {
				resultInt = Integer.parseInt(result);
			} catch (Exception e) {
				resultInt = 0;
			}
			if (resultInt > 0) {
				return "Cập nhật vị trí thành công!";
			} else if (result.equals("-2")) {
				return "Nhà phân phối này đã được xác định tọa độ trước đây!\nBạn cần liên hệ admin nếu muốn xác định lại tọa độ!";
			} else if (result.equals("-5")) {
				return "Tọa độ không hợp lệ!";
			} else {
				return "Cập nhật vị trí thất bại!";
			}
			
		} 
		catch (Exception ex) 
		{
			// Only exceptions reach the final return; every server reply returns from inside the
			// try.
			result = "Xảy ra lỗi khi xác định tọa độ!";
			Log.d("NhaPhanPhoi", "XacDinhToaDo: Exception Message = " + ex.getMessage());
        }
        return result;
    }
    
    /**
     * Sends lat, lon, this.id and mainInfo.ddkdId. A positive reply means success, -5 means
     * invalid coordinates, and -6 is reported as this record having no coordinates yet, which ties
     * it to a prior successful XacDinhToaDo.
     */
    public String ViengTham(MainInfo mainInfo, String lat, String lon)
	{
		String result = "";
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "NhaPhanPhoi_ViengTham", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);        
		httpTransport.debug = true;
		
		try 
		{
			SoapObject request = new SoapObject(NAMESPACE, "NhaPhanPhoi_ViengTham");
			request.addProperty("lat", lat);
			request.addProperty("lon", lon);
			request.addProperty("nppId", this.id);
			request.addProperty("ddkdId", mainInfo.ddkdId);
			Log.d("NhaPhanPhoi", "ViengTham: lat = " + lat);
			Log.d("NhaPhanPhoi", "ViengTham: lon = " + lon);
			Log.d("NhaPhanPhoi", "ViengTham: nppId = " + this.id);	
			Log.d("NhaPhanPhoi", "ViengTham: ddkdId = " + mainInfo.ddkdId);	
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			httpTransport.call(NAMESPACE + "NhaPhanPhoi_ViengTham", envelope);
			result = ((SoapPrimitive) envelope.getResponse()).toString();
			Log.d("NhaPhanPhoi", "ViengTham: result = " + result);
			
			int resultInt = 0;
			try {
				resultInt = Integer.parseInt(result);
			} catch (Exception e) {
				resultInt = 0;
			}
			if (resultInt > 0) {
				return "Viếng thăm thành công!";
			} else if (result.equals("-5")) {
				return "Tọa độ không hợp lệ!";
			} else if (result.equals("-6")) {
				// this.ten is shown in the message, so it needs to be filled, as it is for rows
				// built by getNppOfDdkdList.
				return "Nhà phân phối '" + this.ten + "' chưa được xác định tọa độ!";
			} else {
				return "Cập nhật vị trí thất bại!";
			}
			
		} 
		catch (Exception ex) 
		{
			result = "Xảy ra lỗi khi check viếng thăm nhà phân phối!";
			Log.d("NhaPhanPhoi", "ViengTham: Exception Message = " + ex.getMessage());
        }
        return result;
    }
    
    /**
     * Sends this.id and mainInfo.ddkdId. Only the exact reply "1" counts as success, so unlike the
     * other calls a reply such as "2" is treated as failure. Failure is shown as a prompt to call
     * ViengTham first.
     */
    public String RoiKhoi(MainInfo mainInfo)
	{
		String result = "";
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "NhaPhanPhoi_RoiKhoi", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);        
		httpTransport.debug = true;
		
		try 
		{
			SoapObject request = new SoapObject(NAMESPACE, "NhaPhanPhoi_RoiKhoi");
			request.addProperty("nppId", this.id);
			request.addProperty("ddkdId", mainInfo.ddkdId);
			Log.d("NhaPhanPhoi", "RoiKhoi: nppId = " + mainInfo.nppId);	
			Log.d("NhaPhanPhoi", "RoiKhoi: ddkdId = " + mainInfo.ddkdId);	
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			httpTransport.call(NAMESPACE + "NhaPhanPhoi_RoiKhoi", envelope);
			result = ((SoapPrimitive) envelope.getResponse()).toString();
			Log.d("NhaPhanPhoi", "RoiKhoi: result = " + result);
			
			if (result.equals("1")) {
				return "Cập nhật thành công!";
			} else {
				return "Bạn phải viếng thăm trước khi bấm rời khỏi!";
			}
			
		} 
		catch (Exception ex) 
		{
			result = "Xảy ra lỗi khi check rời khỏi nhà phân phối!";
			Log.d("NhaPhanPhoi", "RoiKhoi: Exception Message = " + ex.getMessage());
        }
        return result;
    }
    
    
    @Override
    public String toString(){
    	return "NhaPhanPhoi {id: " + this.id + 
    			", ten: " + this.ten + 
    			", diachi: " + this.diachi + 
    			", dienthoai: " + this.dienthoai +
    			", lat: " + this.lat +
    			", lon: " + this.lon +
    			"}";
    }
}
