/*
 * Holds one PhuongXa id and name pair and fetches the PhuongXa rows for a QuanHuyen id from the
 * getXaPhuongList SOAP method at mainInfo.url. The static getPXList returns a new list headed by a
 * placeholder entry with an empty id, followed by one entry per returned row.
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

public class PhuongXa implements Serializable 
{
	private static final long serialVersionUID = 1L;
	static final String NAMESPACE = "http://tempuri.org/";
   	 public String PhuongXaId;
   	 public String TenPhuongXa;
   	 
   	 /**
   	  * The empty-string defaults are overwritten right away, so a null argument leaves its field
   	  * null.
   	  */
   	 public PhuongXa(String id, String ten){
   		 this.PhuongXaId = "";
   		 this.TenPhuongXa = "";
   		 
   		 this.PhuongXaId = id;
   		 this.TenPhuongXa = ten;
   	 }
	
     /**
      * Blocking network call. On any exception the list keeps the placeholder and the rows parsed
      * so far, so a failed request returns a short list instead of throwing.
      */
     public static List<PhuongXa> getPXList(MainInfo mainInfo,String QuanHuyenId)
	 {
		List<PhuongXa> phuongXaList = new ArrayList<PhuongXa>();

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "getXaPhuongList", QuanHuyen.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);        
		httpTransport.debug = true;
		
		PhuongXa p = new PhuongXa("", "Chọn phường/xã");
		phuongXaList.add(p);
		
		try 
		{
			SoapObject request = new SoapObject(NAMESPACE, "getXaPhuongList");
			request.addProperty("quanhuyenId", QuanHuyenId);
			
			envelope.setOutputSoapObject(request);
			Log.d("getXaPhuongList", request.toString());
			envelope.bodyOut = request;
			httpTransport.call(NAMESPACE + "getXaPhuongList", envelope);
			// Rows sit under the first child of the response's second child. Each row must carry
			// PK_SEQ and TEN, or the loop stops at that row.
			SoapObject result = (SoapObject) ((SoapObject)((SoapObject) envelope.getResponse()).getProperty(1)).getProperty(0);

			int count = result.getPropertyCount();
			Log.d("getXaPhuongList", "result count = " + count);
			
			for(int i = 0; i < count; i++)
			{
				p = new PhuongXa("", "");
				SoapObject row = (SoapObject)result.getProperty(i);
				
				p.PhuongXaId = row.getProperty("PK_SEQ").toString();
				p.TenPhuongXa =  row.getProperty("TEN").toString();
				
				phuongXaList.add(p);
			}
			
		} 
		catch (Exception ex) 
		{
			Log.d("KhachHang.getKhList", "Error Message = " + ex.getMessage());
        }
        return phuongXaList;
	 }
     

}
