/*
 * Fetches KPI rows for the ddkdId and nppId in a MainInfo, either from a SOAP service at info.url
 * or from the local KPI table, and turns each row into a ChiTieu whose numbers are kept as
 * strings. getAll and getAll_Offline both derive trungbinh from target minus actual. They also use
 * the current month's length, from getDateTime and LastDayOfMonth, and a working-day count wd.
 * getAllVifon calls a different operation and returns one row as a flat string array. getMsg
 * repeats the getAll request but reports only success or the error text. The three SOAP methods
 * catch failures and return what they had built so far.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ChiTieu {

	/**
	 * All six values are strings, numeric ones included; the constructor sets each to an empty
	 * string, so a fresh object never returns null from its getters.
	 */
	String id;
	String chitieu;
	String thucdat;
	String doanhso;
	String trungbinh;
	String type;
	/**
	 * SOAP namespace; each SOAP method declares a local with the same value and uses that one.
	 */
	final String NAMESPACE = "http://tempuri.org/";

	public ChiTieu() {
		id = "";
		chitieu = "";
		thucdat = "";
		doanhso = "";
		trungbinh = "";
		type = "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChitieu() {
		return chitieu;
	}

	public void setChitieu(String chitieu) {
		this.chitieu = chitieu;
	}

	public String getThucdat() {
		return thucdat;
	}

	public void setThucdat(String thucdat) {
		this.thucdat = thucdat;
	}

	public String getDoanhso() {
		return doanhso;
	}

	public void setDoanhso(String doanhso) {
		this.doanhso = doanhso;
	}

	public String getTrungbinh() {
		return trungbinh;
	}

	public void setTrungbinh(String trungbinh) {
		this.trungbinh = trungbinh;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Sends getKpi with info.ddkdId and info.nppId and builds one ChiTieu per child row of the
	 * response; top is not read.
	 */
	public List<ChiTieu> getAll(MainInfo info, String top) {

		final String NAMESPACE = "http://tempuri.org/";
		// Uses a SOAP 1.1 envelope with dotNet set, the ksoap2 mode for ASP.NET-style services;
		// addMapping ties the type name Tuyenbanhang in this namespace to ChiTieu.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "Tuyenbanhang", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		List<ChiTieu> list = new ArrayList<ChiTieu>();

		try {

			SoapObject Rsoap = new SoapObject(NAMESPACE, "getKpi");
			SoapObject property;
			Rsoap.addProperty("ddkdId", info.ddkdId);
			Rsoap.addProperty("nppId", info.nppId);
			Log.d("Chitieu", "getAll: ddkdId = " + info.ddkdId);
			Log.d("Chitieu", "getAll: nppId = " + info.nppId);

			envelope.setOutputSoapObject(Rsoap);
			envelope.bodyOut = Rsoap;

			// The SOAPAction is the namespace followed by the operation name. The rows are the
			// children of property 0 of property 1 of the response. A response of another shape
			// throws here, and the catch then returns an empty list.
			androidHttpTransport.call(NAMESPACE + "getKpi", envelope);
			SoapObject soapObject1 = (SoapObject) envelope.getResponse();
			SoapObject obj = (SoapObject) soapObject1.getProperty(1);
			property = (SoapObject) obj.getProperty(0);

			ChiTieu ct;
			int size = property.getPropertyCount();
			for (int i = 0; i < size; i++) {
				ct = new ChiTieu();
				SoapObject j1 = (SoapObject) property.getProperty(i);
				// Properties are read by position: 0 is the actual value (thucdat), 1 the target
				// (chitieu), 2 wd, 3 doanhso and 4 type.
				String act = j1.getProperty(0).toString();
				ct.setThucdat(act);
				String target = j1.getProperty(1).toString();
				ct.setChitieu(target);
				String wd = j1.getProperty(2).toString();
				
				// The current date is formatted yyyy-MM-dd, so split on - puts the year at index 0
				// and the month at index 1.
				String date = getDateTime();
				String[] tuple = date.split("-");
				int month = Integer.parseInt(tuple[1]);
				int year = Integer.parseInt(tuple[0]);
			
				int maxday = LastDayOfMonth(month, year);
				
				// wd must be an integer string. A value such as 10.5 throws NumberFormatException,
				// which ends the loop and returns only the rows already added.
				int sn = Integer.parseInt(wd); 
				int otherwd = maxday - sn;
				// sexpected is what remains to reach the target, and it is negative once act
				// exceeds target.
				double sexpected = Double.parseDouble(target)-Double.parseDouble(act);
				
				// maxday/round(wd) is computed in floating point before it is multiplied by the
				// remaining days. With maxday 31 and wd 10 this gives 3.1, times 21 is 65.1. If wd
				// is 0 or equals maxday the divisor is infinite or 0, and Math.round turns the
				// result into 0 or a long extreme.
				long trungbinh = Math.round(sexpected/((double) maxday/Math.round(Double.parseDouble(wd))*otherwd));
				
				// With the example above, target 100 and act 40 give sexpected 60, and 60 / 65.1
				// is about 0.92, stored as the string 1.
				ct.setTrungbinh(Long.toString(trungbinh));

				String ds = j1.getProperty(3).toString();
				ct.setDoanhso(ds);
				
				String type = j1.getProperty(4).toString();
				ct.setType(type); 

				list.add(ct);
			}

			return list;
		} catch (Exception e) {
			Log.d("Chitieu", "getAll: Exception message = " + e.getMessage());
			return list;

		}

	}

	/**
	 * Offline counterpart of getAll. It reads every KPI row ordered by type and applies the same
	 * formula, with wd taken as an integer; top is not read. Unlike getAll, parse errors are not
	 * caught and reach the caller.
	 */
	public List<ChiTieu> getAll_Offline(Context context, MainInfo info,
			String top) {
		List<ChiTieu> list = new ArrayList<ChiTieu>();

		// ODBH.info is static, so this assignment is shared by every ODBH user; it is made before
		// the ODBH is constructed.
		ODBH.info = info;
		ODBH od = new ODBH(context);
		Cursor cs = od
				.getAllDataFromQuery("select thucdat, chitieu, songaylamviec, phantramdat, type from KPI order by type asc ");
		// A null cursor or one with no rows skips the loop and gives an empty list.
		if (cs != null && cs.moveToFirst()) {
			do {

				// Columns follow the select list: thucdat, chitieu, songaylamviec as wd,
				// phantramdat and type. Numbers are parsed and re-rendered with Double.toString,
				// so a stored 40 comes back as 40.0. A null or non-numeric column throws.
				double act = Double.parseDouble(cs.getString(0));
				double target = Double.parseDouble(cs.getString(1));
				String wd = cs.getString(2);
				double ds = Double.parseDouble(cs.getString(3));
				String type = cs.getString(4);
				ChiTieu ct = new ChiTieu();
				
				ct.setThucdat(Double.toString(act));
				ct.setChitieu(Double.toString(target));
				
				String date = getDateTime();
				String[] tuple = date.split("-");
				int month = Integer.parseInt(tuple[1]);
				int year = Integer.parseInt(tuple[0]);
			
				int maxday = LastDayOfMonth(month, year);
				
				// songaylamviec must be an integer string. otherwd is the number of days in the
				// current month beyond it, e.g. 30 minus 20 gives 10.
				int sn = Integer.parseInt(wd); 
				int otherwd = maxday - sn;
				// maxday/Integer.parseInt(wd) is computed in floating point before it is
				// multiplied by otherwd. With maxday 30 and wd 20 this gives 1.5*10, so the result
				// is (target-act)/15. If wd equals maxday the division is by 0.0 and yields
				// Infinity or NaN, and Math.round then turns that into a long extreme or 0.
				double  trungbinh = (target - act)/((double) maxday/Integer.parseInt(wd)*otherwd);
				
				ct.setTrungbinh(Long.toString(Math.round(trungbinh)));
				ct.setTrungbinh(Long.toString(Math.round(trungbinh)));
				 
				// On this path the phantramdat column is what gets stored as doanhso.
				ct.setDoanhso(Double.toString(ds));
				ct.setType(type);
				list.add(ct);

			} while (cs.moveToNext());
		}
		od.DBClose();
		return list;

	}

	/**
	 * Calls getKpiSR_Vifon with the given ddkdId, nppId, thang and nam, taking only the URL from
	 * info, and returns the first result row as strings; any further rows are ignored.
	 */
	public String[] getAllVifon(MainInfo info, String nppId, String ddkdId,
			String thang, String nam) {

		String NAMESPACE = "http://tempuri.org/";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KPI", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		// Starts as an empty array, which is what callers get when the service returns no rows or
		// the call fails before a row is read.
		String[] result = {};

		try {

			SoapObject Rsoap = new SoapObject(NAMESPACE, "getKpiSR_Vifon");
			SoapObject property;
			Rsoap.addProperty("ddkdId", ddkdId);
			Rsoap.addProperty("nppId", nppId);
			Rsoap.addProperty("thang", thang);
			Rsoap.addProperty("nam", nam);
			Log.d("Chitieu", "getAllVifon: ddkdId = " + ddkdId);
			Log.d("Chitieu", "getAllVifon: nppId = " + nppId);
			Log.d("Chitieu", "getAllVifon: thang = " + thang);
			Log.d("Chitieu", "getAllVifon: nam = " + nam);

			envelope.setOutputSoapObject(Rsoap);
			envelope.bodyOut = Rsoap;

			androidHttpTransport.call(NAMESPACE + "getKpiSR_Vifon", envelope);
			SoapObject soapObject1 = (SoapObject) envelope.getResponse();
			SoapObject obj = (SoapObject) soapObject1.getProperty(1);
			property = (SoapObject) obj.getProperty(0);

			int size = property.getPropertyCount();
			Log.d("Chitieu", "getAllVifon: result count = " + size);
			if (size > 0) {
				// The layout depends on nam: for "2014" the row is read by field name into 17
				// slots, otherwise by position into 8. A null nam throws here, and the catch
				// returns the empty array.
				if (nam.equals("2014")) {
					result = new String[17];

					// A named field missing from the row makes getProperty throw after the array
					// is allocated. The catch then returns the 17-slot array with its remaining
					// slots null.
					SoapObject j1 = (SoapObject) property.getProperty(0);
					result[0] = j1.getProperty("npp").toString();
					// An empty element arrives as the text anyType{}. Fields 0, 1 and 12 to 16
					// become an empty string, and fields 2 to 11 become 0.
					if (result[0].equals("anyType{}")) {
						result[0] = "";
					}
					result[1] = j1.getProperty("ddkd").toString();
					if (result[1].equals("anyType{}")) {
						result[1] = "";
					}
					result[2] = j1.getProperty("songaylamviec").toString();
					if (result[2].equals("anyType{}")) {
						result[2] = "0";
					}
					result[3] = j1.getProperty("songaythucte").toString();
					if (result[3].equals("anyType{}")) {
						result[3] = "0";
					}
					result[4] = j1.getProperty("thuongdoanhso").toString();
					if (result[4].equals("anyType{}")) {
						result[4] = "0";
					}
					result[5] = j1.getProperty("thuongnsp").toString();
					if (result[5].equals("anyType{}")) {
						result[5] = "0";
					}
					result[6] = j1.getProperty("thuongkpidh").toString();
					if (result[6].equals("anyType{}")) {
						result[6] = "0";
					}
					result[7] = j1.getProperty("chitieu").toString();
					if (result[7].equals("anyType{}")) {
						result[7] = "0";
					}
					result[8] = j1.getProperty("doanhso").toString();
					if (result[8].equals("anyType{}")) {
						result[8] = "0";
					}
					result[9] = j1.getProperty("phantram").toString();
					if (result[9].equals("anyType{}")) {
						result[9] = "0";
					}
					result[10] = j1.getProperty("binhquandonhang").toString();
					if (result[10].equals("anyType{}")) {
						result[10] = "0";
					}

					result[11] = j1.getProperty("binhquansku").toString();
					if (result[11].equals("anyType{}")) {
						result[11] = "0";
					}

					result[12] = j1.getProperty("nhom").toString();
					if (result[12].equals("anyType{}")) {
						result[12] = "";
					}

					result[13] = j1.getProperty("nhomsalesout").toString();
					if (result[13].equals("anyType{}")) {
						result[13] = "";
					}

					result[14] = j1.getProperty("tongthuong").toString();
					if (result[14].equals("anyType{}")) {
						result[14] = "";
					}

					result[15] = j1.getProperty("thuongkpisku").toString();
					if (result[15].equals("anyType{}")) {
						result[15] = "";
					}

					result[16] = j1.getProperty("thuongnhomso").toString();
					if (result[16].equals("anyType{}")) {
						result[16] = "";
					}
				} else {
					// Positions 0 to 7 are copied as text. A row with fewer than 8 properties
					// throws, and the catch returns this array partly filled.
					result = new String[8];

					SoapObject j1 = (SoapObject) property.getProperty(0);
					result[0] = j1.getProperty(0).toString();
					result[1] = j1.getProperty(1).toString();
					result[2] = j1.getProperty(2).toString();
					result[3] = j1.getProperty(3).toString();
					result[4] = j1.getProperty(4).toString();
					result[5] = j1.getProperty(5).toString();
					result[6] = j1.getProperty(6).toString();
					result[7] = j1.getProperty(7).toString();
					// Only positions 5 to 7 have anyType{} replaced, by an empty string; positions
					// 0 to 4 keep it as text.
					if (result[5].equals("anyType{}")) {
						result[5] = "";
					}
					if (result[6].equals("anyType{}")) {
						result[6] = "";
					}
					if (result[7].equals("anyType{}")) {
						result[7] = "";
					}
				}

			}
			return result;
		} catch (Exception e) {
			Log.d("Chitieu", "getAll: Exception message = " + e.getMessage());
			return result;

		}

	}

	/**
	 * Returns a new empty list; none of the arguments is read.
	 */
	public List<String> getAllDBH_Offline(Context context, String top,
			String nppId, String from, String to) {
		List<String> array = new ArrayList<String>();

		return array;

	}

	/**
	 * Sends the same getKpi request as getAll and parses the rows the same way, but discards them.
	 * It returns only a status string: Khong co loi when everything completed, or Loi: followed by
	 * the exception message.
	 */
	public String getMsg(MainInfo info, String top) {

		final String NAMESPACE = "http://tempuri.org/";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "Tuyenbanhang", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;
		List<ChiTieu> list = new ArrayList<ChiTieu>();

		try {

			SoapObject Rsoap = new SoapObject(NAMESPACE, "getKpi");
			SoapObject property;
			Rsoap.addProperty("ddkdId", info.ddkdId);
			Rsoap.addProperty("nppId", info.nppId);

			envelope.setOutputSoapObject(Rsoap);
			envelope.bodyOut = Rsoap;

			androidHttpTransport.call(NAMESPACE + "getKpi", envelope);
			SoapObject soapObject1 = (SoapObject) envelope.getResponse();
			SoapObject obj = (SoapObject) soapObject1.getProperty(1);
			property = (SoapObject) obj.getProperty(0);

			ChiTieu ct;
			int size = property.getPropertyCount();
			for (int i = 0; i < size; i++) {
				ct = new ChiTieu();
				SoapObject j1 = (SoapObject) property.getProperty(i);
				String act = j1.getProperty(0).toString();
				ct.setThucdat(act);
				String target = j1.getProperty(1).toString();
				ct.setChitieu(target);
				String wd = j1.getProperty(2).toString();
				
				String date = getDateTime();
				String[] tuple = date.split("-");
				int month = Integer.parseInt(tuple[1]);
				int year = Integer.parseInt(tuple[0]);
			
				int maxday = LastDayOfMonth(month, year);
				
				int sn = Integer.parseInt(wd); 
				int otherwd = maxday - sn;
				double trungbinh = (Double.parseDouble(target) - Double.parseDouble(act) )*(Integer.parseInt(wd)/maxday*otherwd);
				ct.setTrungbinh(Double.toString(trungbinh));

				String ds = j1.getProperty(3).toString();
				ct.setDoanhso(ds);
				
				String type = j1.getProperty(4).toString();
				ct.setType(type); 

				list.add(ct);
			}

			return "Khong co loi";
		} catch (Exception e) {
			return "Loi: " + e.getMessage();
		}

	}
	/**
	 * Formats the current moment as yyyy-MM-dd in the device's default time zone; callers split it
	 * on - to read the year and month.
	 */
	private String getDateTime() {
	    SimpleDateFormat dateFormat = new SimpleDateFormat(
	        "yyyy-MM-dd");
	    Date date = new Date();
	    return dateFormat.format(date);
	 }
	
/**
 * Returns the number of days in month thang (1 to 12) of year nam. The result depends only on the
 * arguments, not on the current date.
 */
private int LastDayOfMonth(int thang, int nam)
{
	int maxday = 0;
	switch (thang)
	{
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10: 
		case 12:
			maxday = 31;
			break;
			
		case 4:
		case 6:
		case 9:
		case 11:
			maxday = 30;
			break;
		// February gets 29 days whenever nam % 4 is 0, and 28 otherwise.
		case 2:
			if(nam% 4 == 0)
				maxday = 29;
			else
				maxday = 28;
			break;
		// Any thang outside 1 to 12 keeps maxday at 0, and callers then use 0 as the month length.
		default:
	}
	
	return (maxday);
}
}
