/*
 * Holds a pk_seq and tenkho pair and builds lists of them. getAllTonKho parses a JSON array of
 * PK_SEQ/DIENGIAI objects into such pairs. checkTonKho sends product codes and quantities to the
 * checkTonKho SOAP operation at info.url and returns the remaining quantity per product as new
 * SanPham objects. The SOAP constants are instance fields, so checkTonKho needs a TonKho instance.
 */
package geso.model;

import geso.info.MainInfo;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TonKho {
	public String pk_seq;
	public String tenkho;
	
	final String SOAP_ACTION = "http://tempuri.org/checkTonKho";
	final String METHOD_NAME = "checkTonKho";
	final String NAMESPACE = "http://tempuri.org/";
	
	public TonKho() { }
	public TonKho(String pkseq, String tenkho) {
		this.pk_seq = pkseq;
		this.tenkho = tenkho;
	}
	
	/**
	 * When parsing succeeds, index 0 is a placeholder with an empty pk_seq. A JSON error returns
	 * null if the array itself fails to parse, or the part already filled if a later element
	 * fails.
	 */
	public static List<TonKho> getAllTonKho(String strList) {
		List<TonKho> tonkhoList = null;
		
		try {
			JSONArray jsonArray = new JSONArray(strList);
			tonkhoList = new ArrayList<TonKho>(jsonArray.length() + 1);
			tonkhoList.add(new TonKho("", "Chọn Kho"));
			for(int i = 0; i < jsonArray.length(); i++) {
				TonKho tonkho = new TonKho();
				tonkho.pk_seq = jsonArray.getJSONObject(i).getString("PK_SEQ");
				tonkho.tenkho = jsonArray.getJSONObject(i).getString("DIENGIAI");
				
				tonkhoList.add(tonkho);
			}
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		
		return tonkhoList;
	}
	
	public List<SanPham> checkTonKho(MainInfo info, List<SanPham> sanphams, String kenhId) {
		List<SanPham> sanphamTonkho = new ArrayList<SanPham>();
		String querys = "";
		
		for(int i = 0; i < sanphams.size(); i++) 
		{
			SanPham sp = sanphams.get(i);
			// Products A with 3 and B with 5 give "A-3,B-5" once the trailing comma is cut below;
			// an empty list sends an empty query.
			querys = querys + sp.getMasp() +"-"+sp.getSoluong()+",";
		}
		
		if(querys.length() > 0) 
			querys = querys.substring(0, querys.length() - 1);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "TonKho", this.getClass());
	        envelope.dotNet = true;
	        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
	        androidHttpTransport.debug = true;
	        
	        try {
	        	SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
	        	request.addProperty("query", querys);
	        	// kenhId, not info.nppId, goes out as nppId.
	        	request.addProperty("nppId", kenhId);
	        	request.addProperty("ddkdId", info.ddkdId);
	        	request.addProperty("type", info.Sudungkho);
	        	envelope.setOutputSoapObject(request);
	            envelope.bodyOut = request;
	            
	            androidHttpTransport.call(SOAP_ACTION, envelope);
	            
	            SoapObject response = (SoapObject)envelope.getResponse();
	            // Steps into property 1 and then its property 0 to reach the row list; each row
	            // supplies masp and conlai.
	            response = (SoapObject)response.getProperty(1);
	            response = (SoapObject)response.getProperty(0);
	            int size = response.getPropertyCount();
	            for(int i = 0; i< size; i++) {
	            	SoapObject temp = (SoapObject)response.getProperty(i);
	            	SanPham td;
	            	td = new SanPham();
	            	td.setMasp(temp.getProperty("masp").toString());
	            	td.setSoluong(temp.getProperty("conlai").toString());
	            	sanphamTonkho.add(td);
	            }
	        }
	        catch (Exception e) {
	        }
		
		// Any failure above, including a reply of another shape, is swallowed, so this returns
		// whatever rows were collected, possibly none.
		return sanphamTonkho;
	}
}
