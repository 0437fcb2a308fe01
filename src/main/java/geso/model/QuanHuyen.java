/*
 * Holds one QuanHuyen id and name pair and loads the QuanHuyen rows for a TinhthanhId from the
 * getQuanhuyenList SOAP method at mainInfo.url. getQuanHuyenList always puts a placeholder with an
 * empty id at index 0, then appends one entry per row in reply order, so real entries start at
 * index 1.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class QuanHuyen implements Serializable {
	private static final long serialVersionUID = 1L;
	static final String NAMESPACE = "http://tempuri.org/";
   	 public String QuanhuyenId;
   	 public String TenQuanhuyen;
   	 
   	 /**
   	  * The empty-string defaults are replaced right away, so null arguments leave the fields null.
   	  */
   	 public QuanHuyen(String id, String ten){
   		 this.QuanhuyenId = "";
   		 this.TenQuanhuyen = "";
   		 
   		 this.QuanhuyenId = id;
   		 this.TenQuanhuyen = ten;
   	 }
	
     /**
      * Blocking call that never throws: any failure is logged and the list returned holds the
      * placeholder plus rows read before the error. Example: a failed request returns a list of
      * size 1.
      */
     public static List<QuanHuyen> getQuanHuyenList(MainInfo mainInfo, String TinhthanhId)
	 {
		List<QuanHuyen> quanHuyenList = new ArrayList<QuanHuyen>();

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "QuanHuyen", QuanHuyen.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);        
		httpTransport.debug = true;
		
		QuanHuyen q = new QuanHuyen("", "Chọn quận/huyện");
		quanHuyenList.add(q);
		
		try 
		{
			SoapObject request = new SoapObject(NAMESPACE, "getQuanhuyenList");
			request.addProperty("tinhthanhId", TinhthanhId);
			
			envelope.setOutputSoapObject(request);
			Log.d("getQuanhuyenList", request.toString());
			envelope.bodyOut = request;
			httpTransport.call(NAMESPACE + "getQuanhuyenList", envelope);
			// Expects a table-shaped reply whose rows are the children of the first child of the
			// response's second child. Each row needs PK_SEQ and TEN; a missing one throws and
			// stops the loop.
			SoapObject result = (SoapObject) ((SoapObject)((SoapObject) envelope.getResponse()).getProperty(1)).getProperty(0);

			int count = result.getPropertyCount();
			Log.d("getQuanhuyenList", "result count = " + count);
			
			for(int i = 0; i < count; i++)
			{
				q = new QuanHuyen("", "");
				SoapObject qi = (SoapObject)result.getProperty(i);
				
				q.QuanhuyenId = qi.getProperty("PK_SEQ").toString();
				q.TenQuanhuyen =  qi.getProperty("TEN").toString();
				
				quanHuyenList.add(q);
			}
			
		} 
		catch (Exception ex) 
		{
			Log.d("KhachHang.getKhList", "Error Message = " + ex.getMessage());
        }
        return quanHuyenList;
	 }
	
}
