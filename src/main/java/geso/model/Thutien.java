/*
 * Wraps three calls to a SOAP service at maininfo.url, made through Model.getDataTableFromService,
 * each sending maininfo.nppId and maininfo.ddkdId along with its own arguments. ThuTien_Luu reads
 * one result row into a three-string status. ThuTien_GetList turns every returned row into a
 * Thutien record. ThuTien_GetCongNo sums the SOTIENVND of every row and joins the rows into one
 * text. None of the methods throws: any exception is caught and turned into a default result.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class Thutien
{
	public String khId;
	public String thutienId;
	public String khTen;
	public double sotienthu;
	public String lydo;

	/**
	 * Starts every field at an empty string or zero, so a new record has no null fields.
	 */
	public Thutien() 
	{
		this.khId = "";
		this.thutienId = "";
		this.khTen = "";
		this.sotienthu = 0;
		this.lydo = "";
	}
	
	final String NAMESPACE = "http://tempuri.org/";

	/**
	 * Returns {RESULT, MSG, SODONHANG} from the first returned row. If the service gives null or
	 * no rows, the defaults {"0", failure message, ""} come back unchanged.
	 */
	public static String[] ThuTien_Luu(MainInfo maininfo,String khachangId,String sotien,String lydo,String thutienId)
	{
		 String result[];
		 result = new String[3];
		 result[0] = "0";
		 result[1] = "Không thể Thu Tiền!";
		 result[2] = "";
		 try
		 {
			 String[]param = new String[]{"khId","nppId","ddkdId","sotien","lydo","thutienId"};
			 // param and value are matched by position, so both arrays must keep the same order.
			 String[]value = new String[]{khachangId,maininfo.nppId,maininfo.ddkdId,sotien,lydo, thutienId};
			 SoapObject thutien = Model.getDataTableFromService("ThuTien_Luu", maininfo.url, param, value, "Thutien","ThuTien_Luu",0);
			 if(thutien != null && thutien.getPropertyCount() > 0){
				 SoapObject list = (SoapObject)thutien.getProperty(0);
				result[0] = (list.getProperty("RESULT")).toString();
				result[1] =(list.getProperty("MSG")).toString();
				result[2] =(list.getProperty("SODONHANG")).toString();
				
			 }			
		 }
		 catch(Exception ex)
			{
				result[0] = "0";
				// On an exception its message is appended to the error prefix and the third slot
				// is cleared.
				result[1] = "Lỗi:" + ex.getMessage();
				result[2] = "";
			}
		return result;
	}
	
	/**
	 * A null table gives an empty list. Any exception, such as a non-numeric sotienthu, throws
	 * away the rows already parsed and also returns an empty list.
	 */
	public static List<Thutien> ThuTien_GetList(MainInfo maininfo)
	{
		List<Thutien> result;
		result = new ArrayList<Thutien>();
		try
		{
			 String[]param = new String[]{"nppId","ddkdId"};
			 String[]value = new String[]{maininfo.nppId,maininfo.ddkdId};
			 
			 SoapObject thutien = Model.getDataTableFromService("ThuTien_GetList", maininfo.url, param, value, "Thutien","ThuTien_GetList",0);
			 
			 if(thutien!=null)
				{
					Thutien tien;
					int count = thutien.getPropertyCount();
					for (int i = 0 ; i < count; i++)
					{
						 tien = new Thutien();
						 SoapObject list = (SoapObject)thutien.getProperty(i);
						 tien.khId = list.getProperty("khId").toString();
						 tien.khTen = list.getProperty("thongtinKh").toString();
						 tien.lydo = list.getProperty("ghichu").toString();
						 tien.sotienthu = Double.parseDouble(list.getProperty("sotienthu").toString());
						 tien.thutienId = list.getProperty("thutienId").toString();
						 
						 result.add(tien);
					}
					
				}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = new ArrayList<Thutien>();
		}
		return result;
		
	}
	
	/**
	 * Returns {text, total}. Rows with hoadonId A at 1000 and B at 2500 give the A and B entries
	 * joined by '#' and a total of 3500, with both amounts formatted by Model.dfInt.
	 */
	public static String[] ThuTien_GetCongNo(MainInfo maininfo, String khachhangId, String thutienId)
	{
		String[] result;
		result = new String[]{"", "0"};
		String congNo = "";
		double soTien = 0;
		try
		{
			
			 String[]param = new String[]{"khId","nppId","ddkdId", "thutienId"};
			 String[]value = new String[]{khachhangId,maininfo.nppId,maininfo.ddkdId, thutienId};
			 SoapObject thutien = Model.getDataTableFromService("ThuTien_GetCongNo", maininfo.url, param, value, "Thutien","ThuTien_GetCongNo",0);
			 if(thutien!=null)
			 {
				int count = thutien.getPropertyCount();
				for (int i = 0 ; i < count; i++)
				{
					 
					 SoapObject list = (SoapObject)thutien.getProperty(i);
					 soTien += Double.parseDouble(list.getProperty("SOTIENVND").toString());
					 
					 // The '#' separator goes only between entries, never after the last one.
					 if(i < count - 1)
						 congNo +="Mã HĐ:" + list.getProperty("hoadonId").toString()
						 + " - Số tiền:" + Model.dfInt.format(Double.parseDouble(list.getProperty("SOTIENVND").toString())) + "#";
					 else
						 congNo +="Mã HĐ:" + list.getProperty("hoadonId").toString()
						 + " - Số tiền:" + Model.dfInt.format(Double.parseDouble(list.getProperty("SOTIENVND").toString()));
				}
			}
			Log.d("Thutien", "getCong no. tongtien = " + Model.dfInt.format(soTien));
			Log.d("Thutien", "getCong no. string = " + congNo);
			result = new String[]{congNo, Model.dfInt.format(soTien)};
			
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = new String[]{"", "0"};
		}
		return result;
	}
}
