/*
 * Holds one customer survey's answers as eight string fields plus a list of KhaoSatThucHien items,
 * and posts them or other survey values to a SOAP web service at info.url. SaveToServer flattens
 * the fields with toData into one '#'-joined string. It flattens the items with
 * getThucHienListData into one ';'-joined string of each item's own record, then sends both with
 * info.ddkdId and the customer id. The two static senders need no instance and post only the
 * values passed in. Each sender blocks on the network call, so on Android it must run off the main
 * thread, and it returns the reply text or "-1" on any exception.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KhaoSatKhachHang extends Model
{
	private static final long serialVersionUID = 1L;
	private String id;
	private String ten;
	private String sodienthoai;
	private String diachi;
	private String tuoi;
	private String doituong;
	private String muctieu;
	private String thunhap;
	private String gioitinh;
	
	/**
	 * Public, so it may be replaced or set to null from outside; getThucHienListData treats null
	 * as empty. Every item needs its question object set before saving, because its toData reads
	 * it.
	 */
	public List<KhaoSatThucHien> thuchienList;

	/**
	 * Every field starts as an empty string rather than null, so toData never prints "null"; with
	 * no edits toData gives "#######", which is eight empty fields and seven separators.
	 */
	public KhaoSatKhachHang() 
	{
		this.id = "";
		this.ten = "";
		this.sodienthoai = "";
		this.diachi = "";
		this.tuoi = "";
		this.doituong = "";
		this.muctieu = "";
		this.thunhap = "";
		this.gioitinh = "";
		this.thuchienList = new ArrayList<KhaoSatThucHien>();
	}
	
	/**
	 * Posts the given answer text with info.ddkdId to Cauhoi_LuuCauhoidaungay and returns the
	 * reply text. Any failure, including a reply that is not a single primitive value and so fails
	 * the cast below, yields "-1", which cannot be told apart from a server that itself answers
	 * "-1".
	 */
	public static String SaveCauhoiDaungay(MainInfo info, String traloi)
	{
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "Cauhoi_LuuCauhoidaungay";
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.addMapping(NAMESPACE, "KhaoSat_Luu", KhaoSatKhachHang.class);
		// Switches ksoap2 to the encoding that .NET web services expect for parameters.
		soapEnvelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		String result = "-1";

		try 
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("traloi", traloi);

			android.util.Log.d(METHOD_NAME, request.toString());
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
			SoapPrimitive resultsString = (SoapPrimitive) soapEnvelope.getResponse();
			result = resultsString.toString();
		} 
		catch (Exception e) 
		{
			android.util.Log.d("KhaoSatKhachHang", "SaveToServer: Exception Message = " + e.getMessage());
			e.printStackTrace();
			result = "-1";
		}

		return result;
	}

	/**
	 * Sends the whole survey for customer khId to KhaoSat_LuuNew as four parameters: the id from
	 * info, khId, the '#'-joined customer fields and the ';'-joined answer records. Returns the
	 * reply text, or "-1" on any failure, including an item whose question object is null.
	 */
	public String SaveToServer(MainInfo info, String khId)
	{
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "KhaoSat_LuuNew";
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.addMapping(NAMESPACE, METHOD_NAME, this.getClass());
		soapEnvelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		String result = "-1";

		try 
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("khId", khId);
			// Fields are joined as they stand with no escaping, so a '#' typed into a field moves
			// every later field one position along.
			request.addProperty("thongtinkhachhang", toData());
			request.addProperty("traloi", getThucHienListData());
			
			android.util.Log.d("KhaoSatKhachHang", "SaveToServer: = " + request.toString());
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
			SoapPrimitive resultsString = (SoapPrimitive) soapEnvelope.getResponse();
			result = resultsString.toString();
		} 
		catch (Exception e) 
		{
			android.util.Log.d("KhaoSatKhachHang", "SaveToServer: Exception Message = " + e.getMessage());
			result = "-1";
		}

		return result;
	}
	 
	public void setTen(String ten) 
	{
		this.ten = ten;
	}
	
	public String getTen() 
	{
		return ten;
	}
	
	public void setSodienthoai(String sodienthoai) 
	{
		this.sodienthoai = sodienthoai;
	}
	
	public String getSodienthoai() 
	{
		return sodienthoai;
	}
	
	public void setGioitinh(String gioitinh)
	{
		this.gioitinh = gioitinh;
	}
	
	public String getGioitinh() 
	{
		return gioitinh;
	}
	
	public void setDiachi(String diachi) 
	{
		this.diachi = diachi;
	}
	
	public String getDiachi() 
	{
		return diachi;
	}
	
	public void setTuoi(String tuoi) 
	{
		this.tuoi = tuoi;
	}
	
	public String getTuoi() 
	{
		return tuoi;
	}
	
	public void setDoituong(String doituong) 
	{
		this.doituong = doituong;
	}
	
	public String getDoituong() 
	{
		return doituong;
	}
	
	public void setMuctieu(String muctieu) 
	{
		this.muctieu = muctieu;
	}
	
	public String getMuctieu() 
	{
		return muctieu;
	}
	
	public void setThunhap(String thunhap) 
	{
		this.thunhap = thunhap;
	}
	
	public String getThunhap() 
	{
		return thunhap;
	}

	@Override
	public String toString() 
	{
		StringBuilder sb = new StringBuilder("KhaoSatKhachHang {");
		sb.append("id: '").append(this.id).append("', ");
		sb.append("ten: ").append(this.ten).append(", ");
		sb.append("sodienthoai: ").append(this.sodienthoai).append(", ");
		sb.append("gioitinh: ").append(this.gioitinh).append(", ");
		sb.append("diachi: ").append(this.diachi).append(", ");
		sb.append("tuoi: ").append(this.tuoi).append(", ");
		sb.append("doituong: ").append(this.doituong).append(", ");
		sb.append("muctieu: ").append(this.muctieu).append(", ");
		sb.append("thunhap: ").append(this.thunhap).append(", ");
		sb.append("}");

		return sb.toString();
	}
	
	/**
	 * Joins the eight fields with '#' in a fixed order, so each field's position is its only
	 * label. For example, ten "A", sodienthoai "09", gioitinh "1" and the rest empty gives
	 * "A#09#1#####".
	 */
	public String toData()
	{	
		String s = "";
		s = this.ten + "#" + this.sodienthoai + "#" + this.gioitinh + "#" + 
				this.diachi + "#" + this.tuoi + "#" + this.doituong + 
				"#"+ this.muctieu + "#"+ this.thunhap ; 
		return s;
	}
	/**
	 * Puts ';' between item records but not after the last one: two items give "r1;r2", one gives
	 * "r1", and an empty or null list gives "".
	 */
	public String getThucHienListData()
	{	
		String s = "";
		if(this.thuchienList != null)
		{
			for (int i = 0; i < this.thuchienList.size(); i++) 
			{
				s += this.thuchienList.get(i).toData();
				if (i < this.thuchienList.size() - 1) 
				{
					s += ";";
				}
			}
		} 

		return s;
	}
	
	/**
	 * Posts the four given values to LuuChanDangNhap with info.ddkdId, which this operation takes
	 * under the key "ddkd" rather than the "ddkdId" the other senders use. Returns the reply text
	 * or "-1".
	 */
	public static String SaveChanLogin(MainInfo info, int trangthai, String khaosatFk, int lamlai, int solan)
	{
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "LuuChanDangNhap";
		String SOAP_ACTION = "http://tempuri.org/" + METHOD_NAME;

		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.addMapping(NAMESPACE, METHOD_NAME, KhaoSatKhachHang.class);
		soapEnvelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		String result = "-1";

		try 
		{
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("ddkd", info.ddkdId);
			request.addProperty("trangthai", trangthai);
			request.addProperty("khaosat_fk", khaosatFk);
			request.addProperty("lamlai", lamlai);
			request.addProperty("solan", solan);
			android.util.Log.d(METHOD_NAME, request.toString());
			soapEnvelope.setOutputSoapObject(request);
			soapEnvelope.bodyOut = request;
			androidHttpTransport.call(SOAP_ACTION, soapEnvelope);
			SoapPrimitive resultsString = (SoapPrimitive) soapEnvelope.getResponse();
			result = resultsString.toString();
		} 
		catch (Exception e) 
		{
			android.util.Log.d("KhaoSatKhachHang", "LuuChanDangNhap: Exception Message = " + e.getMessage());
			e.printStackTrace();
			result = "-1";
		}

		return result;
	}
}
