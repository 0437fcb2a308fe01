/*
 * Fetches sales and customer report rows from a SOAP web service, or parses them from JSON array
 * text, and turns each row into one BaoCaoDoanhSo with only that report's fields filled. Most
 * network readers run the same sequence: build a SOAP 1.1 envelope, add parameters taken from
 * MainInfo and the arguments, call the action named by the namespace plus the method, then unwrap
 * property 1 and its property 0 to reach one child per row. Every network reader catches any
 * exception and logs it, so a failure gives back an empty list, or the rows read before the
 * failure. The JSON readers return null when the text is not a JSON array. BaoCao_DoPhuSanPham
 * instead passes index-aligned name and value arrays to Model.getDataTableFromService and reads
 * the rows it returns.
 */
package geso.model;

import android.content.Context;
import android.util.Log;

import geso.info.MainInfo;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * One flat record shared by every report in this class; each reader fills its own subset of
 * fields, and the same field can carry a different source column depending on the reader that
 * built it.
 */
public class BaoCaoDoanhSo extends Model {


	/**
	 * Fixed serialization version for the record.
	 */
	private  static final long	 serialVersionUID	= 1L;

	/**
	 * Customer key; set from khId, KHACHHANG_FK or khID depending on the report, and left empty by
	 * readers that don't read it.
	 */
	public String		khId = "";
	/**
	 * Customer display text; BaoCao_ChiTietDonHang puts a composite "order - name - status" string
	 * here instead of the plain name.
	 */
	public String		khTen = "";
	
	
	/**
	 * The three SKU fields are filled only by the SOAP day report, and only when the response
	 * carries them.
	 */
	public String sku = "";
	public String skungay = "";
	public String skukh = "";
	public String khDiaChi = "";

	/**
	 * Product name; BaoCao_DoPhuSanPham fills it from the SKU column rather than from a name
	 * column.
	 */
	public String tensp = "";
	public double soluong;
	public double doanhso;
	public double dongia;
	public double thucthu;
	public String tongDiem = "";
	public String diemKH = "";
	/**
	 * Integer total filled only by BaoCao_ChiTietDonHang; it stays 0 when tongdiem is missing or
	 * cannot be parsed.
	 */
	public int tongDiemNe;
	public String diemNgay = "";
	/**
	 * Holds NGAYNHAP for the sales readers, but the route-customer reader stores the row's ngayId
	 * here instead.
	 */
	public String ngay = "";
	public String tgViengTham = "";
	public double chietkhau;
	public String nhomsp = "";
	public double ckkm;
	public double ckbs;
	public double phantram;
	/**
	 * These six totals start at -1, so readers that never set them (getBCKM, getKhachHangTuyen,
	 * BaoCao_DoPhuSanPham for most of them) leave -1 rather than 0. A screen must not read -1 as a
	 * real amount.
	 */
	public double tongcong = -1;
	public double tongKH = -1;
	public double tongNgay = -1;
	public double thuve = -1;
	public double tvKH = -1;
	public double tvNgay = -1;
	public String trangthai = "";
	public String spId = "";

	/**
	 * Fields from soxuat down are used by the promotion, debt, per-product, route and coverage
	 * reports; all numeric ones default to 0 when a reader leaves them alone.
	 */
	public double soxuat;
	public double thutien;
	public double tongthutien;
	public double congno;
	public double tongcongno;
	public double ckthang;
	public double tongckthang;
	public double slTong;
	public double slKH;
	public String tanso = "";
	public String maHD = "";
	/**
	 * Row number taken from the STT column by BaoCao_DoPhuSanPham; only that reader sets it.
	 */
	public int spRow;
	/**
	 * Customer count from the SOKH column, set only by BaoCao_DoPhuSanPham.
	 */
	public double sokh;

	public BaoCaoDoanhSo()
	{
		
		
		ngay = "";
		khTen = "";
		
	}

	/**
	 * Writes every field in a fixed order, for the per-row Log.d calls; a field added to the class
	 * must also be added here, or it won't show up in the logs.
	 */
	@Override
	public String toString()
	{
		return "BaoCaoDoanhSo{" + "khId='" + khId + '\'' + ", khTen='"
				+ khTen + '\'' + ", sku='" + sku + '\'' + ", skungay='"
				+ skungay + '\'' + ", skukh='" + skukh + '\'' + ", khDiaChi='"
				+ khDiaChi + '\'' + ", tensp='" + tensp + '\'' + ", soluong="
				+ soluong + ", doanhso=" + doanhso + ", dongia=" + dongia
				+ ", thucthu=" + thucthu + ", tongDiem='" + tongDiem + '\''
				+ ", diemKH='" + diemKH + '\'' + ", tongDiemNe=" + tongDiemNe
				+ ", diemNgay='" + diemNgay + '\'' + ", ngay='" + ngay + '\''
				+ ", tgViengTham='" + tgViengTham + '\'' + ", chietkhau="
				+ chietkhau + ", nhomsp='" + nhomsp + '\'' + ", ckkm=" + ckkm
				+ ", ckbs=" + ckbs + ", phantram=" + phantram + ", tongcong="
				+ tongcong + ", tongKH=" + tongKH + ", tongNgay=" + tongNgay
				+ ", thuve=" + thuve + ", tvKH=" + tvKH + ", tvNgay=" + tvNgay
				+ ", trangthai='" + trangthai + '\'' + ", spId='" + spId + '\''
				+ ", soxuat=" + soxuat + ", thutien=" + thutien
				+ ", tongthutien=" + tongthutien + ", congno=" + congno
				+ ", tongcongno=" + tongcongno + ", ckthang=" + ckthang
				+ ", tongckthang=" + tongckthang + ", slTong=" + slTong
				+ ", slKH=" + slKH + ", tanso='" + tanso + '\'' + ", maHD='"
				+ maHD + '\'' + ", spRow=" + spRow + ", sokh=" + sokh + '}';
	}


	/**
	 * Parses a JSON array of day-report rows. Every element must have all eleven keys, and the
	 * numeric ones must hold text that Double.parseDouble accepts; for example "doanhso":"1500.5"
	 * gives doanhso 1500.5.
	 */
	public static List<BaoCaoDoanhSo> get(String strJson) {
		// Stays null until the array is parsed, so malformed JSON returns null, not an empty list.
		// Only JSONException is caught, so a NumberFormatException from parseDouble escapes to the
		// caller.
		List<BaoCaoDoanhSo> fullList = null;
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			// The capacity is set to the element count, because exactly one record is added per
			// element unless parsing stops early.
			fullList = new ArrayList<BaoCaoDoanhSo>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();
				model.khTen = jsonArray.getJSONObject(i).getString("tenkh");
				model.doanhso = Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("doanhso"));
				model.ngay=jsonArray.getJSONObject(i)
						.getString("NGAYNHAP");
				model.tongNgay= Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tcNgay"));
				model.tongKH=Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tcKH"));
				model.tongcong =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tongcong"));
				model.thuve =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("thuve"));
				model.tvKH =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tvKH"));
			
				model.tvNgay =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tvNgay"));
				model.diemKH = jsonArray.getJSONObject(i)
						.getString("diemKH");
				model.diemNgay = jsonArray.getJSONObject(i)
						.getString("diemNgay");
			
				model.tongDiem = jsonArray.getJSONObject(i)
						.getString("tongdiem");
				
				
				fullList.add(model);
				// Logs each finished row through toString.
				Log.d("BaoCaoDoanhSo.get", model.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fullList;
	}
	
	/**
	 * Requests the day sales report for a date range. Unlike most readers here, nppId comes from
	 * the argument, not from mainInfo. Rows carry the per-row amount plus the day and customer
	 * totals, and the SKU counts when the service sends them.
	 */
	public static List<BaoCaoDoanhSo> get(MainInfo mainInfo,String tungay,String denngay,String nppId,String khId,String hoadon)
	{

		// Each call builds its own envelope and transport, so no state is shared between requests
		// or readers.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Maps the action element to this class; the rows below are still read by hand from
		// SoapObject children.
		envelope.addMapping("http://tempuri.org/", "BaoCao_DoanhSoTrongNgay",
				BaoCaoDoanhSo.class);
		// Puts the envelope in ksoap2's .NET mode, so the request is encoded the way .NET web
		// services expect.
		envelope.dotNet = true;

		// The endpoint is mainInfo.url; with no timeout argument, the transport uses the library
		// default.
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);
		// Keeps the raw request and response dumps on the transport for debugging.
		httpTransport.debug = true;

		// Created before the try, so every failure path still returns a non-null list.
		List<BaoCaoDoanhSo> fullList = new ArrayList<BaoCaoDoanhSo>();

		try
		{
			SoapObject soapObject = new SoapObject("http://tempuri.org/",
					"BaoCao_DoanhSoTrongNgay");
			// ddkdId comes from mainInfo; the other five values are passed through as given.
			soapObject.addProperty("ddkdId", mainInfo.ddkdId);
			soapObject.addProperty("tungay", tungay);
			soapObject.addProperty("denngay", denngay);
			soapObject.addProperty("khId", khId);
			soapObject.addProperty("hoadon", hoadon);
			soapObject.addProperty("nppId", nppId);

		

			Log.d("BaoCaoDoanhSo.get", soapObject.toString());

			envelope.setOutputSoapObject(soapObject);

			envelope.bodyOut = soapObject;
			// The SOAPAction header is the namespace joined directly with the method name.
			httpTransport.call("http://tempuri.org/" + "BaoCao_DoanhSoTrongNgay",envelope);
			SoapObject result;

			// Skips response property 0 and takes property 1, then its property 0, whose children
			// are the rows. If the nesting differs, the casts or indexes throw, and the outer
			// catch returns the list as it stands.
			result = (SoapObject) ((SoapObject) ((SoapObject) envelope
					.getResponse()).getProperty(1)).getProperty(0);
			// Each child of result is one row; a count of 0 gives an empty list.
			int count = result.getPropertyCount();
			Log.d("BaoCaoDoanhSo.get", "result count = " + result.toString());
			for (int i = 0; i < count; i++) {
				SoapObject soapChild = (SoapObject) result.getProperty(i);
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();
				// These nine properties are required. A missing one, or a number parseDouble
				// rejects, throws out of the loop, so later rows are dropped and earlier ones
				// kept.
				model.khTen = soapChild.getProperty("tenkh").toString();
				model.doanhso = Double.parseDouble(soapChild.getProperty("doanhso").toString());
				model.ngay=soapChild.getProperty("NGAYNHAP").toString();
				model.tongNgay= Double.parseDouble(soapChild.getProperty("tcNgay").toString());
				model.tongKH=Double.parseDouble(soapChild.getProperty("tcKH").toString());
				model.tongcong =Double.parseDouble(soapChild.getProperty("tongcong").toString());
				model.thuve =Double.parseDouble(soapChild.getProperty("thuve").toString());
				model.tvKH =Double.parseDouble(soapChild.getProperty("tvKH").toString());
				model.tvNgay =Double.parseDouble(soapChild.getProperty("tvNgay").toString());
				// The SKU properties are optional. A missing one throws inside this try, which
				// stops the remaining SKU reads but still adds the row; for example, SKU present
				// and SKUNGAY missing leaves skungay and skukh empty.
				try
				{
					model.sku = soapChild.getProperty("SKU").toString();
					model.skungay = soapChild.getProperty("SKUNGAY").toString();
					model.skukh = soapChild.getProperty("SKUKH").toString();

				} catch (Exception ex)
				{

				}
				fullList.add(model);
			}
		} catch (Exception e) {
			// Only the message is logged; the caller gets whatever rows were built and cannot tell
			// a failure from an empty report.
			Log.d("BaoCaoDoanhSo.get", "Exception Message = " + e.getMessage());
		}

		return fullList;
	}

	public static List<BaoCaoDoanhSo> get_Offline(Context context,
			MainInfo mainInfo) {

		List<BaoCaoDoanhSo> fullList = new ArrayList<BaoCaoDoanhSo>();

		return fullList;
	}
	
	/**
	 * Requests order-detail lines for a date range, a tbhId and a customer, with nppId taken from
	 * mainInfo. Each row becomes one product line of an order.
	 */
	public static List<BaoCaoDoanhSo> BaoCao_ChiTietDonHang(MainInfo mainInfo,String tungay,String denngay,String tbhId,String khId)
	{

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "BaoCao_ChiTietDonHang",
				BaoCaoDoanhSo.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);
		httpTransport.debug = true;

		List<BaoCaoDoanhSo> fullList = new ArrayList<BaoCaoDoanhSo>();

		try
		{
			SoapObject soapObject = new SoapObject("http://tempuri.org/",
					"BaoCao_ChiTietDonHang");
			// Parameters are added in this order: ddkdId, tungay, denngay, tbhId, khId, nppId.
			soapObject.addProperty("ddkdId", mainInfo.ddkdId);
			soapObject.addProperty("tungay", tungay);
			soapObject.addProperty("denngay", denngay);
			soapObject.addProperty("tbhId", tbhId);
			soapObject.addProperty("khId", khId);
			soapObject.addProperty("nppId", mainInfo.nppId);

			Log.d("BaoCaoDoanhSo.get", "nppId " + mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "tbhId " + tbhId);
			Log.d("BaoCaoDoanhSo.get", "khId " + khId);

			

			envelope.setOutputSoapObject(soapObject);

			envelope.bodyOut = soapObject;

			httpTransport.call("http://tempuri.org/" + "BaoCao_ChiTietDonHang",
					envelope);

			SoapObject result;

			// Same unwrap as the other readers: property 1, then property 0, then one child per
			// line.
			result = (SoapObject) ((SoapObject) ((SoapObject) envelope
					.getResponse()).getProperty(1)).getProperty(0);

			int count = result.getPropertyCount();

			Log.d("BaoCaoDoanhSo.get", "result count = " + count);

			for (int i = 0; i < count; i++)
			{
				SoapObject soapChild = (SoapObject) result.getProperty(i);
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();

				// The customer key is kept apart from the display text below, so the key survives
				// the composite label.
				model.khId = soapChild.getProperty("khId").toString();
				// Builds the label from DHID, khTen and trangthai joined by " - "; for example,
				// order 15, customer "An", status 1 gives "15 - An - 1".
				model.khTen = soapChild.getProperty("DHID").toString() + " - "
						+ soapChild.getProperty("khTen").toString() + " - " + soapChild.getProperty("trangthai").toString();
				
				// Line amount comes from thanhtien and quantity from SOLUONG, both parsed as
				// doubles.
				model.tensp = soapChild.getProperty("spten").toString();
				model.doanhso = Double.parseDouble(soapChild.getProperty(
						"thanhtien").toString());
				model.soluong = Double.parseDouble(soapChild.getProperty(
						"SOLUONG").toString());

				model.ngay = soapChild.getProperty("NGAYNHAP").toString();
				
				//them trang thai
				
				model.trangthai=soapChild.getProperty("trangthai").toString();
			
				
				model.tongKH= Double.parseDouble(soapChild.getProperty("TONGTIEN").toString());
				
				// diemKH stores the text of the row's diem property unparsed.
				model.diemKH=soapChild.getProperty("diem").toString();
				// tongdiem is read only inside the try, so a missing one leaves tongDiemNe at 0 and
				// the row is still added.
				try
				{
					
					// The call sits inside its own try, so an unparsable value is skipped the same
					// way a missing property is.
					model.tongDiemNe = parseInt(soapChild
							.getProperty("tongdiem").toString());
				} catch (Exception ex)
				{

				}

				model.tongKH = Double.parseDouble(soapChild.getProperty(
						"TONGTIEN").toString());

	


				// A line is added only after all of its required properties were read without
				// error.
				fullList.add(model);

				Log.d("BaoCaoDoanhSo.get",
						" " + model == null ? "null" : model.toString());
			}

		} catch (Exception e)
		{
			Log.d("BaoCaoDoanhSo.get", "Exception Message = " + e.getMessage());
		}
		return fullList;
	}

	

	public String[] getNamThang()
	{
		Date date = new Date();
		int year=date.getYear();		
		
		int month = date.getMonth() + 1;		
		return new String[] {"2014", "01"};
	}

	/**
	 * Same parsing as get(String) but for month rows: it reads phantram and leaves tongNgay and
	 * tvNgay at -1 and diemKH empty. Malformed JSON returns null; only JSONException is caught.
	 */
	public static List<BaoCaoDoanhSo> getDSThang(String strJson) {
		List<BaoCaoDoanhSo> fullList = null;
		try {
			JSONArray jsonArray = new JSONArray(strJson);
			fullList = new ArrayList<BaoCaoDoanhSo>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();
				model.khTen = jsonArray.getJSONObject(i).getString("tenkh");
				model.doanhso = Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("doanhso"));
				model.phantram = Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("phantram"));				
				model.tongKH=Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tcKH"));
				model.tongcong =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tongcong"));
				model.thuve =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("thuve"));
				model.tvKH =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tvKH"));
				fullList.add(model);
				Log.d("BaoCaoDoanhSo.get", " " + model == null ? "null" : model.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fullList;
	}
	
	/**
	 * Requests the month sales report; thang is passed through as given and nppId comes from the
	 * argument. The rows carry the same fields getDSThang(String) reads from JSON.
	 */
	public static List<BaoCaoDoanhSo> getDSThang(MainInfo mainInfo,String thang,String nppId,String khId,String hoadon)
	{

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "BaoCao_DoanhSoTrongThang",
				BaoCaoDoanhSo.class);
		envelope.dotNet = true;
		// The only reader here that gives the transport an explicit timeout: 60000 milliseconds,
		// one minute.
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url,60000);
		httpTransport.debug = true;

		List<BaoCaoDoanhSo> fullList = new ArrayList<BaoCaoDoanhSo>();

		try
		{
			SoapObject soapObject = new SoapObject("http://tempuri.org/",
					"BaoCao_DoanhSoTrongThang");
			soapObject.addProperty("ddkdId", mainInfo.ddkdId);
			soapObject.addProperty("thang", thang);
			soapObject.addProperty("khId", khId);
			soapObject.addProperty("nppId", nppId);
			soapObject.addProperty("hoadon", hoadon);
			
			Log.d("BaoCaoDoanhSo.get", "nppId " + nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "thang " + thang);
			Log.d("BaoCaoDoanhSo.get", "khId " + khId);

			
			
			envelope.setOutputSoapObject(soapObject);

			envelope.bodyOut = soapObject;

			httpTransport.call("http://tempuri.org/"
					+ "BaoCao_DoanhSoTrongThang", envelope);

			SoapObject result;

			result = (SoapObject) ((SoapObject) ((SoapObject) envelope
					.getResponse()).getProperty(1)).getProperty(0);

			int count = result.getPropertyCount();

			Log.d("BaoCaoDoanhSo.get", "result count = " + count);

			for (int i = 0; i < count; i++)
			{
				SoapObject soapChild = (SoapObject) result.getProperty(i);
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();				
				
				// Required properties; a missing one ends the loop and keeps the rows added so
				// far.
				model.khTen =soapChild.getProperty("tenkh").toString();
				model.doanhso = Double.parseDouble(soapChild.getProperty( "doanhso").toString());
				model.phantram = Double.parseDouble(soapChild.getProperty( "phantram").toString());
				model.tongKH = Double.parseDouble(soapChild.getProperty( "tcKH").toString());
				model.tongcong =Double.parseDouble(soapChild.getProperty( "tongcong").toString());
				model.thuve =Double.parseDouble(soapChild.getProperty( "thuve").toString());
				model.tvKH =Double.parseDouble(soapChild.getProperty( "tvKH").toString());

				fullList.add(model);
				
				Log.d("BaoCaoDoanhSo.get",
						" " + model == null ? "null" : model.toString());
			}

		} catch (Exception e)
		{
			Log.d("BaoCaoDoanhSo.get", "Exception Message = " + e.getMessage());
			// Also prints the stack trace, which the other SOAP readers don't.
			e.printStackTrace();
			
		}
		return fullList;
	}

	/**
	 * Parses quarter rows from JSON. Unlike the other JSON readers it catches every Exception, so
	 * a bad number mid-array returns the rows parsed so far, while text that is not an array still
	 * returns null.
	 */
	public static List<BaoCaoDoanhSo> getDSQuy(String strJson) {
		List<BaoCaoDoanhSo> fullList = null;
		try
		{
			JSONArray jsonArray = new JSONArray(strJson);
			fullList = new ArrayList<BaoCaoDoanhSo>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++)
			{
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();
				model.khTen = jsonArray.getJSONObject(i).getString("tenkh");
				model.doanhso = Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("doanhso"));
				model.phantram = Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("phantram"));				
				model.tongKH=Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tcKH"));
				model.tongcong =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tongcong"));
				model.thuve =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("thuve"));
				model.tvKH =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tvKH"));
				model.thuve =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("thuve"));
				model.tvKH =Double.parseDouble(jsonArray.getJSONObject(i)
						.getString("tvKH"));
				// The keys are diemKH and tongDiem in camel case, not tongdiem as in get(String);
				// a JSON source must use this spelling for quarter rows.
				model.diemKH=jsonArray.getJSONObject(i).getString("diemKH");
				model.tongDiem =jsonArray.getJSONObject(i).getString("tongDiem");
				fullList.add(model);
				
				Log.d("BaoCaoDoanhSo.get", " " + model == null ? "null" : model.toString());
			}
		} catch (Exception e) {

			Log.d("BaoCaoDoanhSo.get", "Exception Message = " + e.getMessage());
		}
		return fullList;
	}
	
	/**
	 * Requests rows for one product and customer, with nppId from mainInfo; each row carries the
	 * purchased quantity (slmua) and soxuat.
	 */
	public static List<BaoCaoDoanhSo> getBCKM(MainInfo mainInfo,String spId,String khId)
	{

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "BaoCao_TheoDoiHangKM",
				BaoCaoDoanhSo.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);
		httpTransport.debug = true;
		List<BaoCaoDoanhSo> fullList = new ArrayList<BaoCaoDoanhSo>();
		try
		{
			SoapObject soapObject = new SoapObject("http://tempuri.org/",
					"BaoCao_TheoDoiHangKM");
			soapObject.addProperty("ddkdId", mainInfo.ddkdId);
			soapObject.addProperty("spId", spId);
			soapObject.addProperty("khId", khId);
			soapObject.addProperty("nppId", mainInfo.nppId);
			
			Log.d("BaoCaoDoanhSo.get", "nppId " + mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "spId " + spId);
			Log.d("BaoCaoDoanhSo.get", "khId " + khId);
		
			envelope.setOutputSoapObject(soapObject);

			envelope.bodyOut = soapObject;

			httpTransport.call("http://tempuri.org/"
					+ "BaoCao_TheoDoiHangKM", envelope);

			SoapObject result;

			result = (SoapObject) ((SoapObject) ((SoapObject) envelope
					.getResponse()).getProperty(1)).getProperty(0);

			int count = result.getPropertyCount();

			Log.d("BaoCaoDoanhSo.get", "result count = " + count);

			for (int i = 0; i < count; i++)
			{
				SoapObject soapChild = (SoapObject) result.getProperty(i);
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();				
				// This report spells its keys tenKH, khID and spID, unlike tenkh and khId
				// elsewhere; copying a line between readers must keep this report's spelling.
				model.khTen =soapChild.getProperty("tenKH").toString();
				// slmua goes into soluong; both numbers must parse, or the loop stops.
				model.soluong =Double.parseDouble(soapChild.getProperty( "slmua").toString());
				model.soxuat =Double.parseDouble(soapChild.getProperty( "soxuat").toString());
				model.tensp =soapChild.getProperty("tensp").toString();
				model.khId =soapChild.getProperty("khID").toString();
				model.spId =soapChild.getProperty("spID").toString();
				fullList.add(model);
				
				Log.d("BaoCaoDoanhSo.get",  " " +model == null ? "null" : model.toString());
			}
		} catch (Exception e)
		{
			Log.d("BaoCaoDoanhSo.get", "Exception Message = " + e.getMessage());
		}

		return fullList;
	}
	

	/**
	 * Requests customer debt rows for a date range, with nppId taken from mainInfo.
	 */
	public static List<BaoCaoDoanhSo> getCongNo(MainInfo mainInfo,String tungay,String denngay,String nppId,String khId)
	{

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "BaoCao_CongNoKhachHang",
				BaoCaoDoanhSo.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);
		httpTransport.debug = true;

		List<BaoCaoDoanhSo> fullList = new ArrayList<BaoCaoDoanhSo>();

		try

		{
			SoapObject soapObject = new SoapObject("http://tempuri.org/",
					"BaoCao_CongNoKhachHang");
			soapObject.addProperty("ddkdId", mainInfo.ddkdId);
			soapObject.addProperty("tungay", tungay);
			soapObject.addProperty("denngay", denngay);
			soapObject.addProperty("khId", khId);
			soapObject.addProperty("nppId", mainInfo.nppId);
			
			Log.d("BaoCaoDoanhSo.get", "nppId " + mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "khId " + khId);
			
			envelope.setOutputSoapObject(soapObject);

			envelope.bodyOut = soapObject;

			httpTransport.call("http://tempuri.org/"
					+ "BaoCao_CongNoKhachHang", envelope);

			SoapObject result;

			result = (SoapObject) ((SoapObject) ((SoapObject) envelope
					.getResponse()).getProperty(1)).getProperty(0);
			
			int count = result.getPropertyCount();

			Log.d("BaoCaoDoanhSo.get", "result count = " + count);

			for (int i = 0; i < count; i++)
			{
				SoapObject soapChild = (SoapObject) result.getProperty(i);
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();				
				// The row's own values go into doanhso, thutien, congno and ckthang, and the tong*
				// columns into the matching total fields; tongdoanhso is stored in tongcong.
				model.khTen =soapChild.getProperty("tenkh").toString();
				model.doanhso =Double.parseDouble(soapChild.getProperty( "doanhso").toString());
				model.tongcong =Double.parseDouble(soapChild.getProperty( "tongdoanhso").toString());
				model.thutien =Double.parseDouble(soapChild.getProperty( "thutien").toString());
				model.tongthutien =Double.parseDouble(soapChild.getProperty( "tongthutien").toString());
				model.congno =Double.parseDouble(soapChild.getProperty( "congno").toString());
				model.tongcongno =Double.parseDouble(soapChild.getProperty( "tongcongno").toString());
				model.ckthang =Double.parseDouble(soapChild.getProperty( "ckthang").toString());
				model.tongckthang =Double.parseDouble(soapChild.getProperty( "tongckthang").toString());
				fullList.add(model);
				
				Log.d("BaoCaoDoanhSo.get",  " " +model == null ? "null" : model.toString());
			}

		} catch (Exception e)
		{
			Log.d("BaoCaoDoanhSo.get", "Exception Message = " + e.getMessage());
		}

		return fullList;
	}
	
	/**
	 * Requests sales by product for a date range; nppId and hoadon come from the arguments. Each
	 * row carries one product line plus the customer and overall quantity and amount totals.
	 */
	public static List<BaoCaoDoanhSo> getDStheoSanPham(MainInfo mainInfo,String tungay,String denngay,String nppId,String khId,String hoadon)
	{

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "BaoCao_DoanhSoTheoSanPham",
				BaoCaoDoanhSo.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);
		httpTransport.debug = true;

		List<BaoCaoDoanhSo> fullList = new ArrayList<BaoCaoDoanhSo>();

		try
		{
			SoapObject soapObject = new SoapObject("http://tempuri.org/",
					"BaoCao_DoanhSoTheoSanPham");
			soapObject.addProperty("ddkdId", mainInfo.ddkdId);
			soapObject.addProperty("tungay", tungay);
			soapObject.addProperty("denngay", denngay);
			soapObject.addProperty("khId", khId);
			soapObject.addProperty("hoadon", hoadon);
			soapObject.addProperty("nppId", nppId);			
			Log.d("BaoCaoDoanhSo.get", "hoadon " + hoadon);
			Log.d("BaoCaoDoanhSo.get", "nppId " + nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "khId " + khId);
			
			envelope.setOutputSoapObject(soapObject);

			envelope.bodyOut = soapObject;

			httpTransport.call("http://tempuri.org/"
					+ "BaoCao_DoanhSoTheoSanPham", envelope);

			SoapObject result;

			result = (SoapObject) ((SoapObject) ((SoapObject) envelope
					.getResponse()).getProperty(1)).getProperty(0);
			
			int count = result.getPropertyCount();

			Log.d("BaoCaoDoanhSo.get", "result count = " + count);

			for (int i = 0; i < count; i++)
			{
				SoapObject soapChild = (SoapObject) result.getProperty(i);
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();	
				// slTong and tongcong are the overall totals, and slKH and tongKH the customer's,
				// so the same totals repeat on every line of a group.
				model.slTong=Double.parseDouble(soapChild.getProperty( "slTong").toString());
				model.tongcong=Double.parseDouble(soapChild.getProperty( "tongcong").toString());
				// The customer key comes from the KHACHHANG_FK column here.
				model.khId=soapChild.getProperty( "KHACHHANG_FK").toString();
				model.khTen =soapChild.getProperty("tenkh").toString();
				model.slKH=Double.parseDouble(soapChild.getProperty( "slKH").toString());
				model.tongKH=Double.parseDouble(soapChild.getProperty( "tcKH").toString());
				model.tensp =soapChild.getProperty("tensp").toString();
				model.doanhso =Double.parseDouble(soapChild.getProperty( "thanhtien").toString());
				// The unit price comes from giamua, the line amount from thanhtien, and the
				// quantity from SOLUONG.
				model.dongia =Double.parseDouble(soapChild.getProperty( "giamua").toString());
				model.soluong =Double.parseDouble(soapChild.getProperty( "SOLUONG").toString());
				fullList.add(model);
				Log.d("BaoCaoDoanhSo.get", " " + model == null ? "null" : model.toString());
			}
		} catch (Exception e)
		{
			Log.d("BaoCaoDoanhSo.get", "Exception Message = " + e.getMessage());
		}
		return fullList;
	}

	/**
	 * Requests the customers on a route for one ngayId, with ddkdId and nppId from mainInfo. The
	 * text "1" is sent as an empty string; any other value is sent unchanged, so "1" becomes ""
	 * and "3" stays "3".
	 */
	public static List<BaoCaoDoanhSo> getKhachHangTuyen(MainInfo mainInfo,String ngayId)
	{

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "BaoCao_KhachHang",
				BaoCaoDoanhSo.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);
		httpTransport.debug = true;

		List<BaoCaoDoanhSo> fullList = new ArrayList<BaoCaoDoanhSo>();
		
		// The check is made before the try, so a null ngayId throws to the caller instead of being
		// logged.
		boolean check = ngayId.equals("1");
     	
		try
		{	      
			
			if(check==true)
				ngayId="";			
			
			SoapObject soapObject = new SoapObject("http://tempuri.org/",
					"BaoCao_KhachHang");
			soapObject.addProperty("ddkdId", mainInfo.ddkdId);
			soapObject.addProperty("nppId", mainInfo.nppId);
			soapObject.addProperty("ngayId", ngayId);
			
			Log.d("BaoCaoDoanhSo.get", "nppId " + mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "ngayId " + ngayId);
			
			envelope.setOutputSoapObject(soapObject);

			envelope.bodyOut = soapObject;

			httpTransport.call("http://tempuri.org/"
					+ "BaoCao_KhachHang", envelope);

			SoapObject result;

			result = (SoapObject) ((SoapObject) ((SoapObject) envelope
					.getResponse()).getProperty(1)).getProperty(0);
			
			int count = result.getPropertyCount();

			Log.d("BaoCaoDoanhSo.get", "result count = " + count);

			for (int i = 0; i < count; i++)
			{
				SoapObject soapChild = (SoapObject) result.getProperty(i);
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();				
				// Only text fields are read here, so no number parsing can stop the loop; only a
				// missing property can. All the -1 totals stay at -1.
				model.khTen =soapChild.getProperty("tenkh").toString();
				model.khDiaChi =soapChild.getProperty("diachi").toString();
				model.maHD=soapChild.getProperty("MaHD").toString();	
				model.tanso=soapChild.getProperty("TANSO").toString();
				// The row's ngayId goes into ngay, not a date.
				model.ngay =soapChild.getProperty("ngayId").toString();
				

				fullList.add(model);
				
				Log.d("BaoCaoDoanhSo.get", " " + model == null ? "null" : model.toString());
			}
		} catch (Exception e)
		{
			Log.d("BaoCaoDoanhSo.get", "Exception Message = " + e.getMessage());
		}

		return fullList;
	}	
	
	
	/**
	 * Requests quarter sales split by product group for a quarter and a year, with nppId from
	 * mainInfo. Each row adds the group name (tennhom) and its percentage to the usual customer
	 * and overall totals.
	 */
	public static List<BaoCaoDoanhSo> getDSTyTrongQuy(MainInfo mainInfo,String quy,String nam,String nhomId,String khId,String hoadon)
	{

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "BaoCao_DoanhSoTyTrongTrongQuy",
				BaoCaoDoanhSo.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);
		httpTransport.debug = true;

		List<BaoCaoDoanhSo> fullList = new ArrayList<BaoCaoDoanhSo>();

		try
		{
			SoapObject soapObject = new SoapObject("http://tempuri.org/","BaoCao_DoanhSoTyTrongTrongQuy");
			soapObject.addProperty("ddkdId", mainInfo.ddkdId);
			
			soapObject.addProperty("quy", quy);
			soapObject.addProperty("nam", nam);
			soapObject.addProperty("hoadon", 1);
			
			soapObject.addProperty("khId", khId);
			
			soapObject.addProperty("nppId", mainInfo.nppId);
			
			Log.d("BaoCaoDoanhSo.get", "nppId " + mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			Log.d("BaoCaoDoanhSo.get", "quy="+quy);
			Log.d("BaoCaoDoanhSo.get", "khId " + khId);
			
			envelope.setOutputSoapObject(soapObject);

			envelope.bodyOut = soapObject;
			httpTransport.call("http://tempuri.org/"
					+ "BaoCao_DoanhSoTyTrongTrongQuy", envelope);

			SoapObject result;

			result = (SoapObject) ((SoapObject) ((SoapObject) envelope
					.getResponse()).getProperty(1)).getProperty(0);
			
			int count = result.getPropertyCount();

			Log.d("BaoCaoDoanhSo.get", "result count = " + count);

			for (int i = 0; i < count; i++)
			{
				SoapObject soapChild = (SoapObject) result.getProperty(i);
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();				
				model.khTen =soapChild.getProperty("tenkh").toString();				
				model.doanhso =Double.parseDouble(soapChild.getProperty( "doanhso").toString());
				// The group name goes into nhomsp, and phantram is parsed as a double.
				model.nhomsp=soapChild.getProperty("tennhom").toString();	
				model.phantram=Double.parseDouble(soapChild.getProperty( "phantram").toString());	
				model.tongKH=Double.parseDouble(soapChild.getProperty( "tcKH").toString());
				model.tongcong =Double.parseDouble(soapChild.getProperty( "tongcong").toString());
				model.thuve =Double.parseDouble(soapChild.getProperty( "thuve").toString());
				model.tvKH =Double.parseDouble(soapChild.getProperty( "tvKH").toString());

				fullList.add(model);
				
				Log.d("BaoCaoDoanhSo.get", " " + model == null ? "null" : model.toString());
			}
		} catch (Exception e)
		{
			Log.d("BaoCaoDoanhSo.get", "Exception Message = " + e.getMessage());
		}

		return fullList;
	}
	/**
	 * Requests per-product coverage rows for a date range and a product.
	 * Model.getDataTableFromService sends the call and returns the row container directly, so no
	 * envelope handling is needed here.
	 */
	public static List<BaoCaoDoanhSo> BaoCao_DoPhuSanPham(MainInfo mainInfo,String tungay,String denngay,String sanphamFk)
	{
		List<BaoCaoDoanhSo> fullList = new ArrayList<BaoCaoDoanhSo>();
		try
		{

			// Names and values are matched by index, so both arrays must keep the same length and
			// order; sanpham_fk pairs with sanphamFk.
			String[] param = {"ddkdId", "tungay", "denngay","sanpham_fk","nppId"};
			String[] value_parram = new String[] {mainInfo.ddkdId,tungay, denngay,sanphamFk,mainInfo.nppId};
			
			// Any exception thrown by the helper, or a null result reaching getPropertyCount,
			// lands in the catch below and returns an empty list.
			SoapObject result = Model.getDataTableFromService("Dophu_GetDophu", mainInfo.url, param, value_parram , "BaoCaoDoanhSo", "BaoCao_DoPhuSanPham",0);
			int count = result.getPropertyCount();

			Log.d("BaoCao_DoPhuSanPham", "result count = " + count);

			for (int i = 0; i < count; i++)
			{
				SoapObject soapChild = (SoapObject) result.getProperty(i);
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();
				// The customer text comes from CUSTOMMER, spelled as the service returns it.
				model.khTen =soapChild.getProperty("CUSTOMMER").toString();
				model.tensp =soapChild.getProperty("SKU").toString();
				model.doanhso =Double.parseDouble(soapChild.getProperty( "DOANHSO").toString());
				model.soluong =Double.parseDouble(soapChild.getProperty( "SOLUONG").toString());
				// SOKH is parsed as a double into sokh.
				model.sokh=Double.parseDouble(soapChild.getProperty( "SOKH").toString());
				
				model.tongcong =Double.parseDouble(soapChild.getProperty( "TONGDOANHSO").toString());
				model.slTong =Double.parseDouble(soapChild.getProperty( "TONGSOLUONG").toString());			
				// STT is parsed with Integer.parseInt, so a value such as "1.0" throws and ends
				// the loop, keeping the rows already added.
				model.spRow=Integer.parseInt(soapChild.getProperty("STT").toString());		
				// diemKH stores the diem text as it comes.
				model.diemKH=soapChild.getProperty("diem").toString();
				fullList.add(model);
				
				Log.d("BaoCao_DoPhuSanPham", " " + model == null ? "null" : model.toString());
			}

		} catch (Exception e)
		{
			Log.d("BaoCao_DoPhuSanPham", "Exception Message = " + e.getMessage());
		}

		return fullList;
	}
	
	/**
	 * Requests product rows within the product group nspId for a date range, with nppId from
	 * mainInfo. Every row repeats the group totals (tongluong, tongtien) beside its own product
	 * quantity and amount.
	 */
	public static List<BaoCaoDoanhSo> BaoCao_NhomDoanhSoNSP(MainInfo mainInfo,String tungay,String denngay,String nspId)
	{

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.addMapping("http://tempuri.org/", "BaoCao_NhomDoanhSoNSP",
				BaoCaoDoanhSo.class);
		envelope.dotNet = true;
		HttpTransportSE httpTransport = new HttpTransportSE(mainInfo.url);
		httpTransport.debug = true;

		List<BaoCaoDoanhSo> fullList = new ArrayList<BaoCaoDoanhSo>();

		try
		{
			SoapObject soapObject = new SoapObject("http://tempuri.org/","BaoCao_NhomDoanhSoNSP");
			soapObject.addProperty("ddkdId", mainInfo.ddkdId);			
			soapObject.addProperty("tungay", tungay);
			soapObject.addProperty("denngay", denngay);
			soapObject.addProperty("nspId", nspId);
			soapObject.addProperty("nppId", mainInfo.nppId);
			
			Log.d("BaoCaoDoanhSo.get", "nspId " + nspId);
			Log.d("BaoCaoDoanhSo.get", "nppId " + mainInfo.nppId);
			Log.d("BaoCaoDoanhSo.get", "ddkdId = " + mainInfo.ddkdId);
			
			
			envelope.setOutputSoapObject(soapObject);

			envelope.bodyOut = soapObject;
			httpTransport.call("http://tempuri.org/"
					+ "BaoCao_NhomDoanhSoNSP", envelope);

			SoapObject result;

			result = (SoapObject) ((SoapObject) ((SoapObject) envelope
					.getResponse()).getProperty(1)).getProperty(0);
			
			int count = result.getPropertyCount();

			Log.d("BaoCaoDoanhSo.get", "result count = " + count);

			for (int i = 0; i < count; i++)
			{
				SoapObject soapChild = (SoapObject) result.getProperty(i);
				BaoCaoDoanhSo model = new BaoCaoDoanhSo();				
				// Group totals go into slTong and tongcong, and the product's own values into
				// soluong and doanhso; for example, a group of 100 units split 60/40 over two
				// products gives both rows slTong 100.
				model.slTong =Double.parseDouble(soapChild.getProperty( "tongluong").toString());
				model.tongcong =Double.parseDouble(soapChild.getProperty( "tongtien").toString());

				model.tensp =soapChild.getProperty("tensp").toString();				
				model.doanhso =Double.parseDouble(soapChild.getProperty( "doanhso_sp").toString());
				model.soluong =Double.parseDouble(soapChild.getProperty( "soluong_sp").toString());
				
				
				// Rows are added in the order the service returns them; nothing is sorted or
				// merged.
				fullList.add(model);
				
				Log.d("BaoCaoDoanhSo.get", " " + model == null ? "null" : model.toString());
			}
		} catch (Exception e)
		{
			Log.d("BaoCaoDoanhSo.get", "Exception Message = " + e.getMessage());
		}

		return fullList;
	}
	
	
	
	
}
