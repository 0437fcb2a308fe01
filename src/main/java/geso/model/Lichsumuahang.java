/*
 * Represents one product's sales row, holding a name, two sales figures as text and a type. It
 * loads lists of these rows from three sources: a JSON array string, the LichSuBanHang SOAP
 * operation at info.url, or the local LichSuBanHang table through ODBH. The loaders are instance
 * methods but build and return new objects rather than reading this instance's fields. getMsg
 * makes the same SOAP call only to report whether any rows came back.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;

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

public class Lichsumuahang {

	String tensp; 
	String dsthangtruoc;
	String dstrongthang;
	String type;
	final String NAMESPACE = "http://tempuri.org/";
	public Lichsumuahang() 
	{
		this.tensp = "";
		this.dsthangtruoc = "";
		this.dstrongthang = "";
		this.type = "";
	}
	
	/**
	 * Sets type to "0", while the no-argument constructor leaves it empty.
	 */
	public Lichsumuahang(String tensp, String doanhSo_TK, String doanhSo_TD)
	{
		this.tensp = tensp;
		this.dsthangtruoc = doanhSo_TK; 
		this.dstrongthang = doanhSo_TD;
		this.type = "0";
	}
	
	public String getTenSP() 
	{
		return this.tensp;
	}

	public void setTenSP(String ten) 
	{
		this.tensp = ten;
	}

	public String getDoanhsoThangTruoc() 
	{
		return this.dsthangtruoc;
	}
	
	public void setDoanhsoThangTruoc(String ds) 
	{
		this.dsthangtruoc = ds;
	}

	public String getDoanhsoTrongThang() 
	{
		return this.dstrongthang;
	}
	
	public void setDoanhsoTrongThang(String ds) 
	{
		this.dstrongthang = ds;
	}

	public String getType() 
	{
		return this.type;
	}
	
	public void setType(String ds) 
	{
		this.type = ds;
	}
	
	/**
	 * Parses a JSON array whose objects each carry spTen, doanhsoThangtruoc, doanhsoTrongthang and
	 * type. Returns null if the text is not a JSON array and an empty list for "[]". If an element
	 * lacks a key, it returns the rows read before that element, since the list exists before the
	 * loop starts.
	 */
	public List<Lichsumuahang> getLichsumuahang(String json)
	{
		JSONArray jsonArray;
		List<Lichsumuahang> lichsumuahang_list = null;
		  
		try 
		{
			jsonArray = new JSONArray(json);
			lichsumuahang_list = new ArrayList<Lichsumuahang>(jsonArray.length());
			
			for(int i = 0; i < jsonArray.length(); i++)
			{
				Lichsumuahang lsmh = new Lichsumuahang();
				lsmh.setTenSP(jsonArray.getJSONObject(i).getString("spTen"));
				lsmh.setDoanhsoThangTruoc(jsonArray.getJSONObject(i).getString("doanhsoThangtruoc"));
				lsmh.setDoanhsoTrongThang(jsonArray.getJSONObject(i).getString("doanhsoTrongthang"));
				lsmh.setType(jsonArray.getJSONObject(i).getString("type"));
				lichsumuahang_list.add(lsmh);
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return lichsumuahang_list;
	}
	
	/**
	 * Refills the caller's list in place, or a new list if it is null, from the LichSuBanHang
	 * reply for khId and sothang, and returns it. Rows sit under the first child of the reply's
	 * second property, and each row's values are looked up by name. Any exception is swallowed, so
	 * the caller gets an empty or partly filled list with no sign of error.
	 */
	public List<Lichsumuahang> getLichsumuahang(MainInfo info, String khId, int sothang, List<Lichsumuahang> lichsumuahang_list)
	{
		if (lichsumuahang_list == null)
		{
			lichsumuahang_list = new ArrayList<Lichsumuahang>();
		}
		else
		{
			lichsumuahang_list.clear();
		}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "Lichsumuahang", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(info.url);
		httpTransport.debug = true;
		
		try 
		{				
			String METHOD_NAME = "LichSuBanHang";
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("khId", khId);
			request.addProperty("sothang", sothang);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			httpTransport.call(SOAP_ACTION, envelope);
			
			SoapObject response = (SoapObject)envelope.getResponse();
			SoapObject obj = (SoapObject)((SoapObject) (response.getProperty(1))).getProperty(0);
			int count = obj.getPropertyCount();
			
			for (int i = 0; i < count; i++) 
			{
				Lichsumuahang lichsumuahang = new Lichsumuahang();
				SoapObject obj2 = (SoapObject) obj.getProperty(i);
				
				lichsumuahang.setTenSP(obj2.getProperty("spTen").toString());
				lichsumuahang.setDoanhsoThangTruoc(obj2.getProperty("doanhsoThangtruoc").toString());
				lichsumuahang.setDoanhsoTrongThang(obj2.getProperty("doanhsoTrongthang").toString());
				lichsumuahang.setType(obj2.getProperty("type").toString());
				lichsumuahang_list.add(lichsumuahang);
			}
		} 
		catch (Exception e) {}
		
		return lichsumuahang_list;
	}
	
	/**
	 * Copies the local table's rows, sorted by type ascending, into the caller's list; that list
	 * must not be null because it is cleared first.
	 */
	public List<Lichsumuahang> getLichsumuahang_Offline(Context context, MainInfo info, String khId, int sothang, List<Lichsumuahang> lichsumuahang_list)
	{
		lichsumuahang_list.clear();
		// ODBH.info is static, so this assignment is seen by every ODBH user, not only the helper
		// created next.
		ODBH.info = info; 
		ODBH db = new ODBH(context);
		
		String query = "select spTen, doanhsoThangtruoc, doanhsoTrongthang, type from LichSuBanHang order by type asc ";
		Cursor crs = db.getAllDataFromQuery(query);
			
		if (crs != null)
		{
			if (crs.moveToFirst()) 
			{
				do
				{
					Lichsumuahang lichsumuahang = new Lichsumuahang();
					// Each sales figure is parsed to double and printed back, so "1500" becomes
					// "1500.0" and "12000000" becomes "1.2E7". A null or non-numeric cell throws
					// NumberFormatException out of this method.
					double thangTruoc = Double.parseDouble(crs.getString(1));
					double trongThang = Double.parseDouble(crs.getString(2));
					
					lichsumuahang.setTenSP(crs.getString(0));
					lichsumuahang.setDoanhsoThangTruoc(Double.toString(thangTruoc));
					lichsumuahang.setDoanhsoTrongThang(Double.toString(trongThang));
					lichsumuahang.setType(crs.getString(3));
					
					lichsumuahang_list.add(lichsumuahang);
				}
				while (crs.moveToNext());
			}
		}
		
		db.DBClose();
		return lichsumuahang_list;
	}
	
	/**
	 * Repeats the LichSuBanHang call and parses the rows only to count them. It returns "" when at
	 * least one row came back and a fixed message when none did. On any failure, including an
	 * unexpected reply shape, it returns a fixed prefix plus the exception message.
	 */
	public String getMsg (MainInfo info, String khId, int sothang)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "Lichsumuahang", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(info.url);
		httpTransport.debug = true;
		
		List<Lichsumuahang> lichsumuahang_list = new ArrayList<Lichsumuahang>();
		try 
		{				
			String METHOD_NAME = "LichSuBanHang";
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("khId", khId);
			request.addProperty("sothang", sothang);
			
			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			httpTransport.call(SOAP_ACTION, envelope);
			
			SoapObject response = (SoapObject)envelope.getResponse();
			SoapObject obj = (SoapObject)((SoapObject) (response.getProperty(1))).getProperty(0);
			int count = obj.getPropertyCount();
			
			for (int i = 0; i < count; i++) 
			{
				Lichsumuahang lichsumuahang = new Lichsumuahang();
				SoapObject obj2 = (SoapObject) obj.getProperty(i);
				
				lichsumuahang.setTenSP(obj2.getProperty("spTen").toString());
				lichsumuahang.setDoanhsoThangTruoc(obj2.getProperty("doanhsoThangtruoc").toString());
				lichsumuahang.setDoanhsoTrongThang(obj2.getProperty("doanhsoTrongthang").toString());
				lichsumuahang.setType(obj2.getProperty("type").toString());
				
				lichsumuahang_list.add(lichsumuahang);
			}
			
			if (lichsumuahang_list.size() <= 0)
				return "Không tải được...";
			else 
				return "";
		} 
		catch (Exception e) { return "Lỗi nè: " + e.getMessage(); }
	}
}
