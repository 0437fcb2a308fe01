/*
 * Calls SOAP operations at info.url for one khId at a time. Two list methods read PK_SEQ and
 * SCHEME rows into Trungbay objects, and CheckDangKi turns one returned value into a double.
 * LuuDangkyTb and LuuChupanhTb JPEG-compress up to two bitmaps, Base64-encode them and send them
 * with position and distance data, reading back RESULT and MSG. Each method builds its own
 * envelope and transport, so calls share no state beyond the MainInfo passed in. Failures are
 * caught and come back as a partial or empty list, 0, or a {"0", message} pair instead of an
 * exception.
 */
package geso.model;

import android.graphics.Bitmap;
import android.util.Log;

import geso.info.MainInfo;
import geso.info.MarshalDouble;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Instances carry only the id and text of one returned row; the static helpers used from Model are
 * parseDouble and getResultFromService.
 */
public class Trungbay extends Model
{
	private String cttbId;
	private String cttbTen;	

	public String getCttbId() {
		return cttbId;
	}

	public void setCttbId(String cttbId) {
		this.cttbId = cttbId;
	}

	public String getCttbTen() {
		return cttbTen;
	}

	public void setCttbTen(String cttbTen) {
		this.cttbTen = cttbTen;
	}
	
		/**
		 * Sends nppId and khId and returns one Trungbay per row, filled from PK_SEQ and SCHEME. On
		 * any exception the rows parsed so far are returned and only the message is logged.
		 */
		public static List<Trungbay> getCttbList(MainInfo info, String khId) 
		{
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        
	        envelope.addMapping("http://tempuri.org/", "Trungbay_GetCttbChuaDangkyList", ChiTieuSR.class);
	        // With dotNet set, ksoap2 writes the request in the namespace-qualified form .NET
	        // services expect.
	        envelope.dotNet = true;
	        
	        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
	        
	        // debug keeps request and response dumps on the transport for inspection.
	        androidHttpTransport.debug = true;   
	        List<Trungbay> result = new ArrayList<Trungbay>();
	       
	        try {
	            SoapObject request = new SoapObject("http://tempuri.org/", "Trungbay_GetCttbChuaDangkyList");
	            
	            request.addProperty("nppId", info.nppId);
	            request.addProperty("khId", khId);
	            
	            envelope.setOutputSoapObject(request);
	            Log.d("CTTB", request.toString());
	            envelope.bodyOut = request; 
	            
	            // The SOAP action is the namespace followed by the operation name.
	            androidHttpTransport.call("http://tempuri.org/" + "Trungbay_GetCttbChuaDangkyList", envelope); 
	            
	            SoapObject response = (SoapObject)envelope.getResponse(); 
	            // The rows sit two levels down, at property 1 and then its property 0. A reply
	            // without that shape throws here and ends in the catch with an empty list.
	            response = (SoapObject)response.getProperty(1);
	            response = (SoapObject)response.getProperty(0);
	            int size = response.getPropertyCount();
	            
	            Log.d("Trungbay.get", "result count = " + size);	
	            for (int i = 0; i < size; i ++)
	            {
	            	SoapObject temp  = (SoapObject) response.getProperty(i); 		
	            	
	            	Trungbay newObj = new Trungbay();            	
	            	
	            	newObj.setCttbId(temp.getProperty("PK_SEQ").toString());
	            	newObj.setCttbTen(temp.getProperty("SCHEME").toString());
	            		            
	            	result.add(newObj);
	            	Log.d("Trungbay.get", " " + newObj == null ? "null" : newObj.toString());
	            }
	            
	           
	        } catch (Exception e) 
	        {
	        	Log.d("Trungbay.get", "Exception Message = " + e.getMessage());		        
	        }
	        
	        return result;
	    }
	
		/**
		 * Returns the service's single value through Model.parseDouble; a failed call gives 0, the
		 * same as a real 0 answer.
		 */
		public static double CheckDangKi(MainInfo info, String khId)
		{
			double result = 0;
	        
	        try {
	        	String[] param = new String[] { "nppId", "khId" };
				String[] value = new String[] { info.nppId, khId };
	           String tmp =  Model.getResultFromService("Trungbay_CheckDaDangKy", info.url, param, value, "Trungbay.java", "Trungbay_CheckDaDangKy", 0);
	            
	            result = parseDouble(tmp);
	        } catch (Exception e) 
	        {
	        	Log.d("Trungbay.get", "Exception Message = " + e.getMessage());		        
	        }
	        
	        return result;
	    }
	    
	    /**
	     * Saves a registration for khId and cttbId and returns {RESULT, MSG}. ghichu is sent as
	     * soxuat, and dai, rong and cao go out as given. Each bitmap is read only when its flag is
	     * true, so bp1 or bp2 may be null when the matching flag is false.
	     */
	    public static String[] LuuDangkyTb(MainInfo info, String khId, String cttbId, String ghichu,String dai,String rong,String cao,boolean b1, Bitmap bp1, boolean b2, Bitmap bp2)
	    {
	    	String result[]= new String[]{"0",""};
	    	
	    	// The distance is computed once, before any encoding, and sent unchanged.
	    	double distanceCustomer = info.ddkd.getdistanceCustomer(info);
	    	
	    	byte[] bitmapBytes1 = new byte[0];
	    		byte[] bitmapBytes2=new byte[0];
	    	try 
	    	{
	    		// An unset flag leaves its byte array empty, which Base64-encodes to an empty
	    		// string.
	    		if(b1)
	    		{
	    			ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
	    			// Compressed as JPEG at quality 80 before Base64 encoding.
	    			bp1.compress(Bitmap.CompressFormat.JPEG, 80, stream1);
	    			bitmapBytes1 = stream1.toByteArray();
	    		    stream1.close();
	    		}
	    		if(b2)
	    		{
	    			ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
	    			bp2.compress(Bitmap.CompressFormat.JPEG, 80, stream2);
	    			bitmapBytes2 = stream2.toByteArray();
	    		    stream2.close();
	    		}
	    	}
	    	catch(Exception ex)
	    	{
	    		// A compression failure returns at once with its own message, and no request is
	    		// sent.
	    		ex.printStackTrace();
	    		result=new String[]{"0","1.Lưu thông tin thất bại, Vui lòng thử lại !"};
	    		return result;
	    	}
	    	
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        
	        // Registers Trungbay under the name ChupAnh in this envelope; the reply is still read
	        // as a plain SoapObject tree.
	        envelope.addMapping("http://tempuri.org/", "ChupAnh", Trungbay.class);
	        envelope.dotNet = true;
	        
	        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
	        
	        androidHttpTransport.debug = true;   
	        
	        	try 
	    		{
	    			Log.d("Trungbay", "LuuDangkyTb: latch" + info.currentKh.lat + " lonch " + info.currentKh.lon + " distanceCustomer " + distanceCustomer);
	        		SoapObject request = new SoapObject("http://tempuri.org/", "Trungbay_DangkyTb");
	        		
	        		String image1=Base64.encode(bitmapBytes1);
	        		String image2=Base64.encode(bitmapBytes2);
	        		
	        		request.addProperty("khId", khId);
	        		request.addProperty("nppId", info.nppId);
	        		request.addProperty("ddkdId", info.ddkdId);
	        		request.addProperty("cttbId", cttbId);
	        		request.addProperty("soxuat", ghichu);
	        		request.addProperty("dai",dai);
	            	request.addProperty("rong", rong);
	            	request.addProperty("cao",cao);
	            	// The flags go out as "1" or "0", matching whether each image string is
	            	// filled.
	            	request.addProperty("chupAnh1", b1 ? "1" : "0");
					request.addProperty("chupAnh2", b2 ? "1" : "0");
					
					// Salesperson position if known, otherwise the customer's position
					request.addProperty("latch", info.ddkd.lat.equals("") ? Double.valueOf(info.currentKh.lat) : info.ddkd.lat);
					// In the fallback, Double.valueOf turns the customer coordinate into a Double
					// and throws NumberFormatException if it is not numeric, which the catch below
					// reports as a save error. Otherwise the salesperson's string is sent as is.
					request.addProperty("lonch", info.ddkd.lon.equals("") ? Double.valueOf(info.currentKh.lon) : info.ddkd.lon);
					
					request.addProperty("distanceCustomer", distanceCustomer);
					
	        		request.addProperty("hinhAnhBytes1",image1);
	        		request.addProperty("hinhAnhBytes2",image2);
					
	        		Log.d("LuuDangkyTb.Luu", request.toString());
	        		
	        		// Registered on the envelope before the call so the double-valued properties,
	        		// distanceCustomer and the fallback coordinates, can be written; ksoap2 has no
	        		// built-in double marshalling.
	        		new MarshalDouble().register(envelope);
	        		
	            	envelope.setOutputSoapObject(request);
	            	envelope.bodyOut = request; 
	        		
	        		androidHttpTransport.call("http://tempuri.org/" + "Trungbay_DangkyTb", envelope);	            	
	            	SoapObject response = (SoapObject)envelope.getResponse();
	             
		             response = (SoapObject)response.getProperty(1);
		             response = (SoapObject)response.getProperty(0);
		             int count1 = response.getPropertyCount();
		             
		             Log.d("LuuDangkyTb.Luu", "result count = " + response.toString());
		             // An empty reply keeps result[0] at "0" and sets a no-response message.
		             if(count1 > 0)
		             {
		            	 SoapObject list = (SoapObject)response.getProperty(0);
		            	 result[0] = list.getProperty("RESULT").toString();
		            	 result[1] = list.getProperty("MSG").toString(); 
		             } else
		            	 result[1] = "Không nhận được phản hồi từ service, Vui lòng thử lại sau!";
				} catch (Exception e) 
				{	        	
					e.printStackTrace(); 
					// On an exception its message is wrapped into result[1]; result[0] keeps any
					// value set before the failure.
					result[1] = "Xảy ra lỗi khi lưu ("+ e.getMessage() +")";			
				}
	        
	        return result;
	    }
	    /**
	     * Uses the same request and row parsing as getCttbList, sent to
	     * Trungbay_GetCttbDaDangkyList instead.
	     */
	    public static List<Trungbay> getCttbDaDangKyList(MainInfo info, String khId) 
		{
			
	        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        
	        envelope.addMapping("http://tempuri.org/", "Trungbay_GetCttbDaDangkyList", ChiTieuSR.class);
	        envelope.dotNet = true;
	        
	        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
	        androidHttpTransport.debug = true;   
	        List<Trungbay> result = new ArrayList<Trungbay>();
	       
	        try {
	            SoapObject request = new SoapObject("http://tempuri.org/", "Trungbay_GetCttbDaDangkyList");
	            
	            request.addProperty("nppId", info.nppId);
	            request.addProperty("khId", khId);
	            
	            envelope.setOutputSoapObject(request);
	            Log.d("Chup anh trung bay", request.toString());
	            envelope.bodyOut = request; 
	            
	            androidHttpTransport.call("http://tempuri.org/" + "Trungbay_GetCttbDaDangkyList", envelope); 
	            
	            SoapObject response = (SoapObject)envelope.getResponse(); 
	            response = (SoapObject)response.getProperty(1);
	            // Uses the same two-level descent as getCttbList; any error here returns the rows
	            // parsed so far.
	            response = (SoapObject)response.getProperty(0);
	            int size = response.getPropertyCount();
	            
	            Log.d(" Da DK Trungbay.get", "result count = " + size);	
	            for (int i = 0; i < size; i ++)
	            {
	            	SoapObject temp  = (SoapObject) response.getProperty(i); 		
	            	Trungbay newObj = new Trungbay();            		            	
	            	newObj.setCttbId(temp.getProperty("PK_SEQ").toString());
	            	newObj.setCttbTen(temp.getProperty("SCHEME").toString());
	            		            
	            	result.add(newObj);
	            	Log.d("Trungbay.get", " " + newObj == null ? "null" : newObj.toString());
	            }
	        } catch (Exception e) 
	        {
	        	Log.d("Trungbay.get", "Exception Message = " + e.getMessage());		        
	        }
	        
	        return result;
	    }
	    
	    /**
	     * Follows LuuDangkyTb step for step but calls KhachHang_ChupAnh with khachhangId and sends
	     * no soxuat, dai, rong or cao. The result is {RESULT, MSG} or {"0", message}.
	     */
	    public static String[] LuuChupanhTb(MainInfo info, String khachhangId, String cttbId, boolean b1, Bitmap bp1, boolean b2, Bitmap bp2)
	    {
	    	String result[]= new String[]{"0",""};
	    	
	    	// The distance is taken before image encoding, as in LuuDangkyTb.
	    	double distanceCustomer = info.ddkd.getdistanceCustomer(info);
	    	
	    	byte[] bitmapBytes1 = new byte[0];
	    		byte[] bitmapBytes2=new byte[0];
	    	try 
	    	{
	    		if(b1)
	    		{
	    			ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
	    			bp1.compress(Bitmap.CompressFormat.JPEG, 80, stream1);
	    			bitmapBytes1 = stream1.toByteArray();
	    		    stream1.close();
	    		}
	    		if(b2)
	    		{
	    			ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
	    			bp2.compress(Bitmap.CompressFormat.JPEG, 80, stream2);
	    			bitmapBytes2 = stream2.toByteArray();
	    		    stream2.close();
	    		}
	    	}
	    	catch(Exception ex)
	    	{
	    		ex.printStackTrace();
	    		// A compression failure returns here, and no request is sent.
	    		result=new String[]{"0","1.Lưu thông tin thất bại, Vui lòng thử lại !"};
	    		return result;
	    	}
	    	
	    	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	        
	        envelope.addMapping("http://tempuri.org/", "ChupAnh", Trungbay.class);
	        envelope.dotNet = true;
	        
	        HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
	        
	        androidHttpTransport.debug = true;   
	        
	        	try 
	    		{
	        		String image1=Base64.encode(bitmapBytes1);
	        		String image2=Base64.encode(bitmapBytes2);
	        		SoapObject request = new SoapObject("http://tempuri.org/", "KhachHang_ChupAnh");
	        		
	        		request.addProperty("khId", khachhangId);
	        		request.addProperty("ddkdId", info.ddkdId);
	        		request.addProperty("cttbId", cttbId);
	        		request.addProperty("nppId", info.nppId);
					request.addProperty("chupAnh1", b1 ? "1" : "0");
	        		request.addProperty("chupAnh2", b2 ? "1" : "0");
					request.addProperty("hinhAnhBytes1",image1);
	        		request.addProperty("hinhAnhBytes2",image2);
	        		
	        		// Salesperson position if known, otherwise the customer's position
	        		request.addProperty("latch", info.ddkd.lat.equals("") ?  Double.valueOf(info.currentKh.lat): info.ddkd.lat);
	        		// Uses the same fallback as LuuDangkyTb: a non-numeric customer coordinate
	        		// throws and is reported by the catch below.
	        		request.addProperty("lonch", info.ddkd.lon.equals("") ?  Double.valueOf(info.currentKh.lon): info.ddkd.lon);
					
					request.addProperty("distanceCustomer", distanceCustomer);
					
	        		Log.d("LuuDangkyTb.Luu", request.toString());
	        		
	        		// Registered before the call so the double-valued properties can be written.
	        		new MarshalDouble().register(envelope);
	        		
	            	envelope.setOutputSoapObject(request);
	            	envelope.bodyOut = request; 
	        		
	        		androidHttpTransport.call("http://tempuri.org/" + "KhachHang_ChupAnh", envelope);	            	
	            	SoapObject response = (SoapObject)envelope.getResponse();
	             
		             response = (SoapObject)response.getProperty(1);
		             response = (SoapObject)response.getProperty(0);
		             int count1 = response.getPropertyCount();
		             
		             Log.d("LuuDangkyTb.Luu", "result count = " + count1);
		             // A reply with no rows leaves result[0] at "0" and gives the no-response
		             // message.
		             if(count1 > 0)
		             {
		            	 SoapObject list = (SoapObject)response.getProperty(0);
		            	 result[0] = list.getProperty("RESULT").toString();
		            	 result[1] = list.getProperty("MSG").toString();	            	 
		             }
		             else
		            	 result[1] = "Không nhận được phản hồi từ service, Vui lòng thử lại sau!";
				} 
	    		catch (Exception e) 
				{	        	
					e.printStackTrace(); 
					// The exception message is placed in result[1], while result[0] keeps its
					// earlier value.
					result[1] = "Xảy ra lỗi khi lưu ("+ e.getMessage() +")";			
				}
	        
	        return result;
	    }
}
