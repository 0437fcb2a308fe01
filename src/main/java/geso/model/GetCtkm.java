/*
 * Loads the list of promotion schemes (scheme, description, start and end date, budget, amount
 * used) into six parallel arrays indexed by row, with count as their shared size. getAll fills
 * them from the getCTKMList SOAP call for the distributor in info and today's date. getAll_Offline
 * fills them from the local CTKM table for the current login and has no budget data to supply. The
 * getters then hand out the arrays themselves, so callers read whatever the last successful load
 * left.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class GetCtkm {
	
	final String SOAP_ACTION = "http://tempuri.org/getCTKMList";
	final String METHOD_NAME = "getCTKMList";
	final String NAMESPACE = "http://tempuri.org/";
	
	/**
	 * Number of rows loaded; zero with empty arrays until a load succeeds.
	 */
	private int count = 0;
	
	private String[] scheme = new String[]{};
	private String[] diengiai = new String[]{};
	private String[] tungay = new String[]{};
	private String[] denngay= new String[]{};
	private String[] ngansach= new String[]{};
	private String[] dadung= new String[]{};
	
	public GetCtkm()
	{
	}
	
	public String toString()
	{
		return "CTKM {scheme:'" + this.scheme + "', diengiai:'" + this.diengiai + "', tungay:'" + this.tungay + "', denngay:'" + this.denngay + "', ngansach:'" + this.ngansach + "', dadung:'" + this.dadung + "'}";
	}
	
	/**
	 * Each row of the response becomes one index across the six arrays; failures are only logged.
	 */
	public void getAll(MainInfo info)
	{
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		sse.addMapping(NAMESPACE, "GetCtkm", this.getClass());
		sse.dotNet = true;

		HttpTransportSE httpTrandsport = new HttpTransportSE(info.url);
		//Code de bug
		httpTrandsport.debug = true;
		
		try
		{
			SoapObject so = new SoapObject(NAMESPACE, METHOD_NAME);
			so.addProperty("nppId", info.nppId);
			so.addProperty("ngay", this.getDateTime());
			
			Log.d("GetCtkm", "getAll: nppId = " + info.nppId);
			Log.d("GetCtkm", "getAll: ngay = " + getDateTime());
			
			sse.setOutputSoapObject(so);
			sse.bodyOut = so;
			
			
			httpTrandsport.call(SOAP_ACTION, sse);
			
			Log.d("GetCtkm", "getAll: 1, sse = " + sse);
			
			SoapObject result = (SoapObject)sse.getResponse();
			
			Log.d("GetCtkm", "getAll: 2");
			
			// Rows come from the first child of the response's second property.
			SoapObject newlist = (SoapObject) result.getProperty(1);
			
			Log.d("GetCtkm", "getAll: 3");
			
			SoapObject lstSP = (SoapObject) newlist.getProperty(0);
			
			Log.d("GetCtkm", "getAll: 4. table = " + lstSP);
			
			// count and the array sizes are set before any row is read, so an exception at row i
			// leaves count at the full size with null entries from i onward.
			this.count = lstSP.getPropertyCount();
			
			Log.d("count ctkm", "count = " + this.count);
			
			this.scheme = new String[count];
			this.diengiai= new String[count];
			this.tungay= new String[count];
			this.denngay= new String[count];
			this.ngansach= new String[count];
			this.dadung= new String[count];
				
			for(int i = 0; i < count; i++)
			{
				SoapObject item = (SoapObject)lstSP.getProperty(i);
				
				this.scheme[i] = item.getProperty("SCHEME").toString();
				this.diengiai[i] = item.getProperty("DIENGIAI").toString();
				this.tungay[i] = item.getProperty("TUNGAY").toString();
				this.denngay[i] = item.getProperty("DENNGAY").toString();
				this.ngansach[i] = item.getProperty("NGANSACH").toString();
				this.dadung[i] = item.getProperty("DADUNG").toString();
			}
		}
		catch(Exception ex)
		{
			Log.d("GetCtkm", "getAll: " + ex.getMessage());
		}
	}
	
	/**
	 * Reads the current login's schemes from the local CTKM table. An empty result or a null
	 * cursor leaves the previous count and arrays unchanged.
	 */
	public void getAll_Offline(Context context, MainInfo info)
	{
		ODBH.info = info;
		ODBH odbh = new ODBH(context);
		
		//Nhan doi dau nhay don de dua gia tri vao chuoi SQL
		String tenDangNhap = (info.TenDangNhap == null) ? null : info.TenDangNhap.replace("'", "''");
		String query = " SELECT SCHEME, DIENGIAI, TUNGAY, DENNGAY FROM CTKM WHERE DANGNHAP = '" + tenDangNhap + "' ";
		Log.d("GetCtkm.getAll_Offline", "query = " + query);
		Cursor c = odbh.getAllDataFromQuery(query);
		
		if (c!= null&&c.moveToFirst()) 
		{
			 // First pass only counts the rows so the arrays can be sized exactly.
			 int sodong = 0;
		     do
		     {  
		    	 sodong++;
		    	 
		     } while (c.moveToNext());
		     
		     this.count = sodong;
		     
		     this.scheme = new String[count];
		     this.diengiai= new String[count];
		     this.tungay= new String[count];
		     this.denngay= new String[count];
		     this.ngansach= new String[count];
		     this.dadung= new String[count];
		     
		     // Rewinds the cursor for the second pass that copies the values.
		     c.moveToFirst();
	    	 
		     int index = 0;
		     do
			 {
		    	 this.scheme[index] = c.getString(0);
	    		 this.diengiai[index] = c.getString(1);
	    		 this.tungay[index] = c.getString(2);
	    		 this.denngay[index] = c.getString(3);
	    		 // The local table has no budget or usage columns, so these get "-" placeholders
	    		 // to keep all six arrays the same length.
	    		 this.ngansach[index] = "-";
	    		 this.dadung[index] = "-";
				 
				 index++;
			 } while (c.moveToNext());
		}
		
		odbh.DBClose();
	}
	
	public int getSize()
	{
		return this.count;
	}
	
	public String[] getScheme()
	{
		return this.scheme;
	}
	
	public String[] getDiengiai()
	{
		return this.diengiai;
	}
	
	public String[] getTungay()
	{
		return this.tungay;
	}
	
	public String[] getDenngay()
	{
		return this.denngay;
	}
	
	public String[] getNgansach()
	{
		return this.ngansach;
	}
	
	public String[] getDadung()
	{
		return this.dadung;
	}
	
	/**
	 * Today's date in the device's default time zone, formatted as yyyy-MM-dd for the ngay
	 * parameter.
	 */
	private String getDateTime()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		return dateFormat.format(date);
	}
}
