/*
 * Models one customer record and gathers the app's customer-related calls. Readers build lists of
 * these records from a JSON string, from SOAP web-service replies, or from local SQLite tables
 * reached through ODBH. Writers create, edit, reroute or relocate a customer, either on the server
 * or in the local tables. Most online methods build a fresh ksoap2 envelope, send one request to
 * info.url and copy named properties of each reply row into fields; the offline methods that query
 * the database first set the static ODBH.info and then run hand-built SQL. Errors are mostly
 * caught and become a partial list, a message string or a status code instead of an exception.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Instances serve three roles: a customer row, a bare id/name pair inside another instance's
 * lookup lists, and a carrier for the lookup lists that getNewInfo fills. Most fields are public
 * and are set directly by the static readers below rather than through setters.
 */
public class KhachHang implements Serializable
{
	/**
	 * Every online call builds its SOAP action as this namespace plus the method name, and
	 * registers its mappings under it, so the server must publish its methods under the same
	 * namespace.
	 */
	static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Fixed so that serialized instances stay readable after the class changes, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -1273879263239246544L;
	
	/**
	 * A second name field, filled only by getKhListAll from the TEN column, separate from tenKh,
	 * which comes from KHTEN.
	 */
	public String ten = "";
	/**
	 * An empty khId marks the placeholder entry that several list readers put at index 0.
	 */
	public String khId = "";
	public String tenKh = "";
	public String diaChi = "";
	public String sodienthoai = "";
	// loai kh
	public List<KhachHang> nhomKhList;
	
	public String ngay = "";
	public String ngaysinh = "";
	/**
	 * Set to true only when the source column or property reads exactly "1"; any other value,
	 * including null in the local readers that check for it, leaves it false.
	 */
	public boolean daChupAnh = false;
	/**
	 * lat and lon stay 0 when the source value is missing or does not parse as a double, because
	 * the readers swallow the parse exception.
	 */
	public double lat = 0;
	public double lon = 0;
	
	/**
	 * These flag strings hold whatever text the server or local table supplies; the defaults shown
	 * remain only when the reader used does not set them, as in getKhListAll or the TB readers.
	 */
	public String xuatkhau = "0";
	public String tinhchietkhau = "0";
	public String loaiNPP = "1";
	public String tanso = "F4";
	public String loaiThanhToan = "0";
	/**
	 * Set only by the JSON reader, from the integer key DungTuyen.
	 */
	public int istuyen = 0;
	public String davt = "0";
	public String khongkyhopdong = "0";
	/**
	 * Filled by getKhListAll from LCH_FK, VTCH_FK and nvgn; nppId is filled by getAllKhList from
	 * NPP_FK.
	 */
	public String loaikh ="", vtkh= "", nvgn="", nppId = "", tenNVGN = "";
	
	/**
	 * This field group and the next few are filled only by KhachHang_TimKiem, one per same-named
	 * reply property, except tructhuocTen, which comes from congty.
	 */
	public String TenNguoimuahang = "", Ngaysinh = "", SDTDD = "", Phuongxa = "", QuanhuyenId = "", TinhthanhId = "";
	public String MaSoThue = "", MaSoThueCanhan = "";
	
	public String KbhId = "", TTNTId = "", SoHopdong = "", NvgnId = "", PhantramCK = "", khoId = "",tructhuocTen = "";
	public String nguoitao = "";
	public String maErp = "";
	
	/**
	 * In the instances stored in loaicuahangLst and hangcuahangLst, only these id/name pairs are
	 * set; search results fill the ids too.
	 */
	public String LoaiCuahangId = "", TenloaiCuahang = "", HangCuahangId = "", TenHangCuahang = "";
	/**
	 * Used by the entries of ThanhThiList, which getNewInfo builds from the TTNT property.
	 */
	public String Thanhthiid = "", Tenthanhthi = "";
	public String NhomKHId = "", TenNhomKH = "";
	
	/**
	 * Null after the two-argument and default-free constructors unless a reader sets it; the
	 * default constructor sets it to "".
	 */
	public String trangthai;
	
	/**
	 * "0" from the default and three-argument constructors; getAllKhListTB with audit parameters
	 * overwrites it with the server's type value.
	 */
	public String type;
	
	/**
	 * Lookup lists appended to by getNewInfo; the constructors create them empty so that method
	 * can add without null checks.
	 */
	public List<TinhThanh> tinhthanhLst;
	public List<KhachHang> loaicuahangLst;
	public List<KhachHang> hangcuahangLst;
	public List<NVGN> nvgnLst;
	public List<KhachHang> ThanhThiList;
	/**
	 * Returns the live list, so changes a caller makes are seen by this instance.
	 */
	public List<KhachHang> getThanhThiList() {
		return ThanhThiList;
	}



	public List<KhachHang> getNhomKhList() {
		return nhomKhList;
	}
	

	/**
	 * Package-private, unlike the other lookup lists, and filled by getNewInfo from KENHBANHANG.
	 */
	List<KenhBH> KenhBHList;
	public List<KenhBH> getKenhBHList() {
		return KenhBHList;
	}
	
	List<KHO> KhoList;	
	public List<KHO> getKhoList() {
		return KhoList;
	}	
	
	/**
	 * Gives every lookup list an empty ArrayList and every text field a non-null start value,
	 * which getNewInfo relies on when it appends.
	 */
	public KhachHang()
	{
		khId = "";
		tenKh = "";
		diaChi = "";
		sodienthoai = "";		
		trangthai = "";
		type = "0";
		tinhthanhLst = new ArrayList<TinhThanh>();
		loaicuahangLst = new ArrayList<KhachHang>();
		hangcuahangLst = new ArrayList<KhachHang>();
		nvgnLst = new ArrayList<NVGN>();
		ThanhThiList = new ArrayList<KhachHang>();
		KenhBHList = new ArrayList<KenhBH>();
		KhoList = new ArrayList<KHO>();
	}
	
	/**
	 * Used mainly for the placeholder entry ("", prompt text, ""); it sets id, name and address,
	 * leaves trangthai null and type "0".
	 */
	public KhachHang(String khId, String tenKh, String diaChi)
	{
		this.khId = khId;
		this.tenKh = tenKh;
		this.diaChi = diaChi;
		this.sodienthoai = "";		
		this.type = "0";
		this.tinhthanhLst = new ArrayList<TinhThanh>();
		loaicuahangLst = new ArrayList<KhachHang>();
		hangcuahangLst = new ArrayList<KhachHang>();
		nvgnLst = new ArrayList<NVGN>();
		ThanhThiList = new ArrayList<KhachHang>();
		KhoList = new ArrayList<KHO>();
	}
	
	/**
	 * Like the three-argument form but also stores a status; type is not assigned here and stays
	 * null.
	 */
	public KhachHang(String khId, String tenKh, String diaChi, String trangthai)
	{
		this.khId = khId;
		this.tenKh = tenKh;
		this.diaChi = diaChi;
		this.sodienthoai = "";
		this.trangthai = trangthai;
		this.tinhthanhLst = new ArrayList<TinhThanh>();
		loaicuahangLst = new ArrayList<KhachHang>();
		hangcuahangLst = new ArrayList<KhachHang>();
		nvgnLst = new ArrayList<NVGN>();
		ThanhThiList = new ArrayList<KhachHang>();
		KhoList = new ArrayList<KHO>();
	}
	
	/**
	 * The "MaKh" accessors read and write khId; there is no separate code field.
	 */
	public String getMaKh()
	{
		return khId;
	}
	
	public void setMaKh(String maKh)
	{
		this.khId = maKh;
	}
	
	public String getTenKh()
	{
		return tenKh;
	}
	
	public void setTenKh(String tenKh)
	{
		this.tenKh = tenKh;
	}
	
	public String getDiachi()
	{
		return diaChi;
	}
	
	public void setDiachi(String diachi)
	{
		this.diaChi = diachi;
	}
	
	public String getSodienthoai()
	{
		return sodienthoai;
	}
	
	public void setSodienthoai(String sodienthoai)
	{
		this.sodienthoai = sodienthoai;
	}
	
	public String getTrangThai()
	{
		return trangthai;
	}
	
	public void setTrangThai(String trangthai)
	{
		this.trangthai = trangthai;
	}

	public String getType()
	{
		return type;
	}	
	
	public List<TinhThanh> getTinhthanhLst()
	{
		return tinhthanhLst;
	}
	
	
	
	public List<KhachHang> getLoaicuahangLst()
	{
		return loaicuahangLst;
	}
	
	public List<KhachHang> getHangcuahangLst()
	{
		return hangcuahangLst;
	}
	
	public List<NVGN> getNvgnLst()
	{
		return nvgnLst;
	}	
	
	public void setType(String type)
	{
		this.type = type;
	}
	
	// doubles single quotes so free text stays inside the SQL string literal
	private static String sqlText(String value)
	{
		// Doubles each quote so a value stays inside one SQL string literal: O'Hara becomes
		// O''Hara. Null is passed through, and string concatenation in the callers then writes the
		// text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Fetches lookup data for creating a customer and appends it to this instance's lists. It does
	 * not clear them first, so a second call adds another prompt entry and another copy of the
	 * server's items. It returns nothing; on any exception it only logs, leaving whatever was
	 * appended before the failure.
	 */
	public void getNewInfo(MainInfo info){
		
		// SOAP 1.1 envelope; dotNet = true makes ksoap2 write the parameters in the form ASP.NET
		// web services expect.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);	
		envelope.dotNet = true;
		
		// debug = true makes the transport keep the raw request and response text, which is handy
		// when a reply does not parse.
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		
		String METHOD_NAME = "KhachHang_GetNewInfo";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		try
		{
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			// The server identifies the distributor, the salesperson and the distributor type from
			// MainInfo; info.npp must be non-null or building the request throws into the catch.
			rpc.addProperty("nppId", info.nppId);
			rpc.addProperty("ddkdId", info.ddkdId);
			rpc.addProperty("loaiNpp", info.npp.loaiNpp);
			Log.d(METHOD_NAME, rpc.toString());
			envelope.setOutputSoapObject(rpc);
			envelope.bodyOut = rpc;
			
			// Blocking network call; callers must run this method off the UI thread.
			httpTranport.call(SOAP_ACTION, envelope);
			
			// The reply is read as a table: property 1 of the response, then its first child,
			// whose children are the rows; a reply of any other shape fails a cast and ends in the
			// catch.
			SoapObject obj = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject)obj.getProperty(1);
			SoapObject result = (SoapObject)property.getProperty(0);
			
			int count = result.getPropertyCount();					
	
			Log.d("KhachHang.getKhList", "result count = " + count);
			
			// Each row may carry all seven lists; if the server returns more than one row, each
			// row adds its own prompt entry to every list it fills.
			for (int i = 0; i < count; i++)
			{				
				SoapObject khRemote = (SoapObject) result.getProperty(i);							
				// each list arrives as "id-name;id-name;..."
				String tinhthanh=khRemote.getProperty("TINHTHANH").toString();
				String loaicuahang=khRemote.getProperty("LOAICUAHANG").toString();
				String hangcuahang=khRemote.getProperty("HANGCUAHANG").toString();
				String nvgnS=khRemote.getProperty("NVGN").toString();
				String ttnt = khRemote.getProperty("TTNT").toString();
				String kenhBH = khRemote.getProperty("KENHBANHANG").toString();
				String kho = khRemote.getProperty("KHO").toString();
				
				Log.d("Tinh Thanh", tinhthanh);
				
				// "anyType{}" is the text ksoap2 gives an element that arrived with no content, so
				// an empty list adds nothing, not even the prompt entry.
				if (!tinhthanh.equals("anyType{}"))
				{
					
					String[] lans = tinhthanh.split(";");
					// The prompt entry with an empty id goes first so a spinner bound to the list
					// opens on it.
					tinhthanhLst.add(new TinhThanh("", "Chọn tỉnh / thành"));
					
					for(String lan : lans)
					{	
						// Each "id-name" entry is split on '-': "5-Ha Noi;7-Hue" yields ("5","Ha
						// Noi") and ("7","Hue") after the prompt. Only the first two pieces are
						// kept, and an entry with no '-' throws, which jumps to the catch and
						// stops all remaining parsing.
						String[] lan_chitiet = lan.split("-");
						
						tinhthanhLst.add(new TinhThanh(lan_chitiet[0], lan_chitiet[1]));
					}
				}
				
				if (!kenhBH.equals("anyType{}"))
				{
					String[] lans = kenhBH.split(";");
					KenhBHList.add(new KenhBH("", "Chọn kênh "));
					
					for(String lan : lans)
					{	
						String[] lan_chitiet = lan.split("-");
						
						KenhBHList.add(new KenhBH(lan_chitiet[0], lan_chitiet[1]));
					}
				}
				
				if (!kho.equals("anyType{}"))
				{
					String[] lans = kho.split(";");
					KhoList.add(new KHO("", "Chọn Kho "));
					
					for(String lan : lans)
					{	
						String[] lan_chitiet = lan.split("-");
						
						KhoList.add(new KHO(lan_chitiet[0], lan_chitiet[1]));
					}
				}
				
				// Lay loai cua hang				
				if (!loaicuahang.equals("anyType{}"))
				{
					
					// Store types are kept as KhachHang objects that carry only LoaiCuahangId and
					// TenloaiCuahang.
					String[] lans = loaicuahang.split(";");
					KhachHang kh = new KhachHang();
					kh.LoaiCuahangId = "";
					kh.TenloaiCuahang = "Chọn loại khách hàng";
					loaicuahangLst.add(kh);
					
					for(String lan : lans)
					{	
						String[] lan_chitiet = lan.split("-");
						KhachHang kh1 = new KhachHang();
						kh1.LoaiCuahangId = lan_chitiet[0];
						kh1.TenloaiCuahang = lan_chitiet[1];
						loaicuahangLst.add(kh1);
					}
				}
				
				// hang cua hang				
				if (!hangcuahang.equals("anyType{}"))
				{
					
					// Same pattern as the store types, but in the HangCuahangId and TenHangCuahang
					// fields.
					String[] lans = hangcuahang.split(";");
					KhachHang kh = new KhachHang();
					kh.HangCuahangId = "";
					kh.TenHangCuahang = "Chọn Vị Trí Khách Hàng";
					hangcuahangLst.add(kh);
					
					for(String lan : lans)
					{	
						String[] lan_chitiet = lan.split("-");
						KhachHang kh1 = new KhachHang();
						kh1.HangCuahangId = lan_chitiet[0];
						kh1.TenHangCuahang = lan_chitiet[1];
						hangcuahangLst.add(kh1);
					}
				}
				
				// Unlike the other lists, ThanhThiList gets no prompt entry, so its index 0 is the
				// first real item.
				if (!ttnt.equals("anyType{}"))
				{
					
					String[] lans = ttnt.split(";");
					KhachHang nv = new KhachHang();
					
					for(String lan : lans)
					{	
						String[] lan_chitiet = lan.split("-");
						KhachHang nv1 = new KhachHang();
						nv1.Thanhthiid = lan_chitiet[0];
						nv1.Tenthanhthi = lan_chitiet[1];
						ThanhThiList.add(nv1);
						
					}
				}

				// nvgn				
				if (!nvgnS.equals("anyType{}"))
				{
					
					// NVGN entries are built from the same "id-name" pairs, with their own prompt
					// entry first.
					String[] lans = nvgnS.split(";");
					NVGN nv = new NVGN("", "Chọn nv giao nhận");
					nvgnLst.add(nv);
		 			
					for(String lan : lans)
					{	
						String[] lan_chitiet = lan.split("-");
						NVGN nv1 = new NVGN(lan_chitiet[0], lan_chitiet[1]);
						nvgnLst.add(nv1);
						
					}
				}
				
			}
		}
		catch (Exception ex)
		{
			// Only logged: the caller sees the lists as far as they were filled and receives no
			// failure signal.
			Log.d("KhachHang.getKhList", "loi= " + ex.getMessage());
			Log.d("Tinh Thanh", "chua lay du lieu");
		}
	}
	
	/**
	 * Parses a JSON array of customer objects into a list led by the placeholder. If the text is
	 * not a JSON array, it returns null. If a row lacks any required key, it returns the rows
	 * parsed up to that point.
	 */
	public static List<KhachHang> getKhList(String khStr)
	{
		List<KhachHang> list = null;
		
		try
		{
			// Throws JSONException for text that is not an array, which leaves list null.
			JSONArray array = new JSONArray(khStr);
			
			// The extra slot holds the placeholder, so n rows give a list of n + 1.
			list = new ArrayList<KhachHang>(array.length() + 1);
			list.add(new KhachHang("", "Chọn khách hàng", ""));
			
			for (int i = 0; i < array.length(); i++)
			{
				KhachHang kh = new KhachHang();
				kh.khId = array.getJSONObject(i).getString("KHID");
				kh.tenKh = array.getJSONObject(i).getString("KHTEN");
				kh.diaChi = array.getJSONObject(i).getString("DIACHI");				
				kh.sodienthoai = "";
				// A phone made only of spaces is kept as "", but any other text is stored
				// untrimmed.
				if(array.getJSONObject(i).getString("SODIENTHOAI").trim().length() > 0) {
					kh.sodienthoai = array.getJSONObject(i).getString("SODIENTHOAI");
				}
				// Only the exact string "1" counts as photographed; "0", "true" or any other value
				// gives false.
				kh.daChupAnh = (array.getJSONObject(i).getString("DACHUPANH") == null) ? false :
								(array.getJSONObject(i).getString("DACHUPANH").equals("1")) ? true : false;
				// A LAT or LON that is missing or not numeric leaves 0 instead of failing the row.
				try { kh.lat = Double.parseDouble(array.getJSONObject(i).getString("LAT")); } catch (Exception e) { }
				try { kh.lon = Double.parseDouble(array.getJSONObject(i).getString("LON")); } catch (Exception e) { }
				kh.xuatkhau = array.getJSONObject(i).getString("XUATKHAU");
				kh.tanso = array.getJSONObject(i).getString("TANSO");
				kh.tinhchietkhau = array.getJSONObject(i).getString("TINHCHIETKHAU");
				kh.loaiNPP = array.getJSONObject(i).getString("loaiNPP");
				kh.loaiThanhToan = array.getJSONObject(i).getString("THANHTOAN");
				kh.davt = array.getJSONObject(i).getString("DAVT");
				kh.khongkyhopdong = array.getJSONObject(i).getString("KHONGKYHOPDONG");
				// getInt accepts a number or numeric string; any other value throws and ends
				// parsing at this row.
				kh.istuyen = array.getJSONObject(i).getInt("DungTuyen");
				list.add(kh);
			}
		}
		catch (JSONException e)
		{
			// The partial list, already holding the placeholder and earlier rows, is still
			// returned below.
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Reloads the customers of one sales route into the caller's list and returns that same
	 * instance. The list is cleared, given the placeholder, then filled from the getKhachHangList
	 * reply. On error it holds the placeholder plus the rows read so far.
	 */
	public static List<KhachHang> getKhList(MainInfo info, String tbhId, List<KhachHang> list)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);	
		envelope.dotNet = true;
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		String METHOD_NAME = "getKhachHangList";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		// Clearing in place lets an adapter that already holds this list see the new content
		// without being given a new list.
		if(list != null) {
			list.clear();
			}

		list.add(new KhachHang("", "Chọn khách hàng", ""));
		
		try
		{
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			
			Log.d("KhachHang", "getKhList: tbhId = " + tbhId);
			Log.d("KhachHang", "getKhList: ddkdId = " + info.ddkdId);
			Log.d("KhachHang", "getKhList: nppId = " + info.nppId);
			
			// The server filters by salesperson, route and distributor.
			rpc.addProperty("ddkdId", info.ddkdId);
			rpc.addProperty("tbhId", tbhId);
			rpc.addProperty("nppId", info.nppId);
			
			envelope.setOutputSoapObject(rpc);
			envelope.bodyOut = rpc;
			
			httpTranport.call(SOAP_ACTION, envelope);
			
			// Same table layout as getNewInfo: response property 1, its first child, then one
			// child per customer.
			SoapObject obj = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject)obj.getProperty(1);
			SoapObject result = (SoapObject)property.getProperty(0);					
			
			int count = result.getPropertyCount();					

			Log.d("KhachHang.getKhList", "result count = " + count);
			
			for (int i = 0; i < count; i++)
			{
				KhachHang kh = new KhachHang();
				SoapObject khRemote = (SoapObject) result.getProperty(i);
				kh.khId = khRemote.getProperty("KHID").toString();
				kh.tenKh = khRemote.getProperty("KHTEN").toString();
				kh.diaChi = khRemote.getProperty("DIACHI").toString();
				kh.sodienthoai = "";
				// A phone that ksoap2 renders as text with only spaces stays "".
				if(khRemote.getProperty("SODIENTHOAI").toString().trim().length() > 0) {
					kh.sodienthoai = khRemote.getProperty("SODIENTHOAI").toString();
					}
				// DACHUPANH must read exactly "1" to mark the photo as taken.
				kh.daChupAnh = (khRemote.getProperty("DACHUPANH").toString() == null) ? false :
								khRemote.getProperty("DACHUPANH").toString().equals("1") ? true : false;
				try { kh.lat = Double.parseDouble(khRemote.getProperty("LAT").toString()); } catch (Exception e) { }
				try { kh.lon = Double.parseDouble(khRemote.getProperty("LON").toString()); } catch (Exception e) { }
				kh.xuatkhau = khRemote.getProperty("XUATKHAU").toString();
				kh.tanso = khRemote.getProperty("TANSO").toString();
				kh.tinhchietkhau = khRemote.getProperty("TINHCHIETKHAU").toString();
				
				kh.loaiNPP = khRemote.getProperty("loaiNPP").toString();
				kh.loaiThanhToan = khRemote.getProperty("THANHTOAN").toString();
				kh.davt = khRemote.getProperty("DAVT").toString();
				kh.khongkyhopdong = khRemote.getProperty("KHONGKYHOPDONG").toString();
				// Rows are appended after the placeholder in server order.
				list.add(kh);
			}
			
			// Both return paths hand back the same list; only the log line tells a failure apart.
			return list;
		}
		catch (Exception ex)
		{
			Log.d("KhachHang.getKhList", "Error Message = " + ex.getMessage());
		}
		
		return list;
	}
	
	/**
	 * Offline version of getKhList: reads the route's customers from the local KHACHHANG table,
	 * scoped to the logged-in user and the distributor. Rows whose route link has DELETED = 0 are
	 * included. It fills the caller's list after the placeholder and returns it.
	 */
	public static List<KhachHang> getKhList_Offline(Context context, MainInfo info, String tbhId, List<KhachHang> list)
	{
		if(list != null) {
			list.clear();
			}
		
		list.add(new KhachHang("", "Chọn khách hàng", ""));
		
		// ODBH reads the static info when it is constructed, so it has to be set before new ODBH.
		ODBH.info=info;
		ODBH db = new ODBH(context);
		
		// The subquery keeps customers linked to tbhId for this login whose link row is not marked
		// deleted; every value goes through sqlText so a quote in an id or name cannot end the
		// literal early.
		String query = " SELECT PK_SEQ, TEN, DIACHI, DIENTHOAI, DACHUPANH, TRANGTHAI," +
				"TANSO,XUATKHAU,THANHTOAN,loaiNPP,TINHCHIETKHAU,KHONGKYHOPDONG , LAT, LON " +
				"FROM KHACHHANG WHERE DANGNHAP = '" + sqlText(info.TenDangNhap) + "' and NPP_FK='" + sqlText(info.nppId) + "' " +
				"AND PK_SEQ IN ( SELECT KHACHHANG_FK from KHACHHANG_TUYENBANHANG WHERE DANGNHAP = '" + sqlText(info.TenDangNhap)
				+ "' AND TBH_FK = '" + sqlText(tbhId) + "' AND DELETED = 0 ) ";
		Log.d("KhachHang", "query = " + query);
		// Column indexes below follow the SELECT order, so a change to the column list must be
		// matched in the reads.
		Cursor cursor = db.getAllDataFromQuery(query);
	
		// A null cursor or an empty result leaves only the placeholder in the list.
		if(cursor != null && cursor.moveToFirst()) {
			do
			{
				KhachHang kh = new KhachHang();
				kh.khId = cursor.getString(0);
				kh.tenKh = cursor.getString(1);
				kh.diaChi = cursor.getString(2);
				
				// An empty or missing phone number is replaced with "NA".
				if(cursor.getString(3) != null && !cursor.getString(3).equals("")) {
					kh.sodienthoai = cursor.getString(3);
					}
				else { kh.sodienthoai = "NA"; }
				
				// A null photo column counts as not photographed; only "1" counts as photographed.
				kh.daChupAnh = (cursor.getString(4) == null) ? false :
								(cursor.getString(4).equals("1")) ? true : false;
				kh.trangthai = cursor.getString(5)  ;
				
				kh.tanso = cursor.getString(6)  ;
				kh.xuatkhau = cursor.getString(7)  ;
				kh.loaiThanhToan = cursor.getString(8)  ;
				kh.loaiNPP = cursor.getString(9)  ;
				kh.tinhchietkhau = cursor.getString(10)  ;
				kh.khongkyhopdong = cursor.getString(11)  ;
				// Column 12 is LAT and column 13 is LON, read as doubles.
				kh.lat = cursor.getDouble(12)  ;
				kh.lon = cursor.getDouble(13)  ;
				
				// Logs each row through toString, which prints only id and name.
				Log.d("KhachHang.offline", kh.toString());
				
				list.add(kh);
			} while (cursor.moveToNext());
		}
		
		// The database is closed only after every row has been copied out of the cursor.
		db.DBClose();
		
		return list;
	}
	
	/**
	 * Fetches all customers of a route from getKhachHangListAll into a new list led by the
	 * placeholder, including status, store type, position and delivery staff ids. On error it
	 * returns what was read so far.
	 */
	public static List<KhachHang> getKhListAll(MainInfo info, String tbhId)
	{		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);	
		envelope.dotNet = true;
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		String METHOD_NAME = "getKhachHangListAll";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		
		List<KhachHang> list = new ArrayList<KhachHang>();
		list.add(new KhachHang("", "Chọn khách hàng", ""));
		
		try
		{
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			// Unlike getKhList, no distributor id is sent: only salesperson and route.
			rpc.addProperty("ddkdId", info.ddkdId);
			rpc.addProperty("tbhId", tbhId);
			
			envelope.setOutputSoapObject(rpc);
			Log.d(METHOD_NAME, rpc.toString());
			
			envelope.bodyOut = rpc;
			
			httpTranport.call(SOAP_ACTION, envelope);
			
			SoapObject obj = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject)obj.getProperty(1);
			SoapObject result = (SoapObject)property.getProperty(0);					
			
			int count = result.getPropertyCount();					
			
			for (int i = 0; i < count; i++)
			{
				KhachHang kh = new KhachHang();
				SoapObject khRemote = (SoapObject) result.getProperty(i);
				kh.khId = khRemote.getProperty("KHID").toString();
				kh.tenKh = khRemote.getProperty("KHTEN").toString();
				// TEN fills ten, while KHTEN fills tenKh; both names are kept.
				kh.ten = khRemote.getProperty("TEN").toString();
				kh.diaChi = khRemote.getProperty("DIACHI").toString();		
				kh.trangthai = khRemote.getProperty("TRANGTHAI").toString();
				kh.daChupAnh = (khRemote.getProperty("DACHUPANH").toString() == null) ? false :
								(khRemote.getProperty("DACHUPANH").toString().equals("1")) ? true : false;
				kh.sodienthoai = "";
				if(khRemote.getProperty("SODIENTHOAI").toString().trim().length() > 0){
					kh.sodienthoai = khRemote.getProperty("SODIENTHOAI").toString();
					}
				// These three ids are the ones updateKhachHang sends back as loaikh, vtkh and
				// nvgn.
				kh.loaikh = khRemote.getProperty("LCH_FK").toString();
				kh.vtkh = khRemote.getProperty("VTCH_FK").toString();
				kh.nvgn = khRemote.getProperty("nvgn").toString();
				
				list.add(kh);
			}
			
			return list;
		}
		catch (Exception ex)
		{
			Log.d("KhachHang.getKhList", "loi= " + ex.getMessage());
		}
		
		return list;
	}
	
	/**
	 * Offline version of getKhListAll. It matches only on login and route membership, without the
	 * distributor or DELETED conditions of getKhList_Offline, and it reads status and photo flag
	 * as well.
	 */
	public static List<KhachHang> getKhListAll_Offline(Context contextm, MainInfo info, String tbhId)
	{
		List<KhachHang> list = new ArrayList<KhachHang>();
		
		list.add(new KhachHang("", "Chọn khách hàng", ""));
		
		ODBH.info = info;
		ODBH db = new ODBH(contextm);
		
		// Column order: id, name, address, phone, status, photo flag, matching the reads below.
		String query = "SELECT PK_SEQ, TEN, DIACHI, DIENTHOAI, TRANGTHAI, DACHUPANH FROM KHACHHANG "
				+ "WHERE DANGNHAP = '" + sqlText(info.TenDangNhap) + "' AND PK_SEQ IN ( "
				+ "SELECT KHACHHANG_FK FROM KHACHHANG_TUYENBANHANG WHERE TBH_FK = '" + sqlText(tbhId) + "' AND DANGNHAP = '" + sqlText(info.TenDangNhap) + "') ";
		
		Cursor cursor = db.getAllDataFromQuery(query);
		
		if(cursor != null && cursor.moveToFirst()) {
			do
			{
				KhachHang kh = new KhachHang();
				kh.khId = cursor.getString(0);
				kh.tenKh = cursor.getString(1);
				kh.diaChi = cursor.getString(2);
				kh.sodienthoai = cursor.getString(3);	
				kh.trangthai = cursor.getString(4);
				// Only "1" marks the photo as taken.
				kh.daChupAnh = (cursor.getString(5).equals("1")) ? true : false;
				
				list.add(kh);
			} 
			while (cursor.moveToNext());
			}
		
		// The cursor is closed before the database.
		if(cursor != null) {
			cursor.close();
			}
		
		db.DBClose();
		
		return list;
	}
	
	/**
	 * Sends the customer's new visit frequency and route ids to UpdateTuyenBanHang and returns the
	 * server's reply text. On any failure it returns a string starting with "Exception: ".
	 */
	public String CapNhatTuyen(MainInfo info, String makh, String tanso, String tbhIds){
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);	
		envelope.dotNet = true;
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		String METHOD_NAME = "UpdateTuyenBanHang";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;		
		
		try
			{
				SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
				// tbhIds is passed through as one string; its format is whatever the server
				// expects.
				rpc.addProperty("khId", makh);
				rpc.addProperty("ddkdId", info.ddkdId);
				rpc.addProperty("nppId", info.nppId);
				rpc.addProperty("tanso", tanso);
				rpc.addProperty("tbhIds", tbhIds);
				Log.d("CapNhatTuyen","khId="+makh);  
				Log.d("CapNhatTuyen","info.ddkdId="+info.ddkdId);
				Log.d("CapNhatTuyen","nppId="+info.nppId);
				Log.d("CapNhatTuyen","tanso="+tanso);
				Log.d("CapNhatTuyen","tbhIds="+tbhIds);				
				envelope.setOutputSoapObject(rpc);
				envelope.bodyOut = rpc;
				
				httpTranport.call(SOAP_ACTION, envelope);
				
				// The reply is a single primitive value, so its text is returned as is; callers
				// compare it to decide success.
				SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
				
				return response.toString();
			}
			catch (Exception ex)
			{
				// Failures are folded into the return value, so callers must check for the
				// "Exception: " prefix.
				return "Exception: " + ex.getMessage();
			}
		
	}
	
	/**
	 * Sends edited customer details to updateKhachHang and returns the server's reply text, or
	 * "Exception: " plus the message on failure. Every field is sent, so callers pass current
	 * values for fields they do not change.
	 */
	public static String updateKhachHang(MainInfo info, String khId, String ten, String diachi, 
	        						     String dienthoai, String trangthai, String loaikh, String vtkh, String nvgn)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);	
		envelope.dotNet = true;
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		String METHOD_NAME = "updateKhachHang";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;		
		
		try
			{
				SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
				rpc.addProperty("khId", khId);
				rpc.addProperty("ten", ten);
				rpc.addProperty("diachi", diachi);
				rpc.addProperty("dienthoai", dienthoai);
				rpc.addProperty("trangthai", trangthai);
				rpc.addProperty("loaikh",loaikh);
				rpc.addProperty("vtkh",vtkh);
				rpc.addProperty("nvgn",nvgn);
				Log.d(METHOD_NAME, rpc.toString());
				
				envelope.setOutputSoapObject(rpc);
				envelope.bodyOut = rpc;
				
				httpTranport.call(SOAP_ACTION, envelope);
				
				// The server answers with a single primitive.
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				
				return response.toString();
			}
			catch (Exception ex)
			{
				return "Exception: " + ex.getMessage();
			}					
	}

	/**
	 * Writes edited customer details into the local KHACHHANG row with the given id and flags the
	 * row as edited. It returns "1" on success or a message containing the failed SQL.
	 */
	public static String updateKhachHang_Offline(Context context, MainInfo info, String khId, 
    		  String ten, String diachi, String dienthoai, String trangthai)
	{
		ODBH.info = info;
		ODBH db = new ODBH(context);
		
		StringBuilder sb = new StringBuilder();
		
		// EDITED and EDIT_TT are set to 1 so the row is marked as changed locally.
		sb.append("UPDATE KHACHHANG SET ")
		.append("TEN = '" + sqlText(ten) + "', ")
		.append("DIACHI = '" + sqlText(diachi) + "', ")
		.append("DIENTHOAI = '" + sqlText(dienthoai) + "', ")
		.append("TRANGTHAI = '" + sqlText(trangthai) + "', ")
		.append("EDITED = 1, ")
		.append("EDIT_TT = 1 ")
		.append("WHERE PK_SEQ = '" + sqlText(khId) + "'");
		
		// UpdateData reports success as a boolean; the statement runs without a transaction.
		Boolean kq = db.UpdateData(sb.toString());
		
		String retVal = "";
		
		// On failure the message includes the full SQL, which helps when a value breaks the
		// statement.
		if(!kq) {
			retVal = "Không thể cập nhật khách hàng: " + sb.toString();
			Log.d("KhachHang", retVal);
			}
		else
		{
			Log.d("Cap nhat khach hang", "Thanh cong");
			retVal = "1";
		}			
		
		db.DBClose();
				
		return retVal;
	}
	
	
	/**
	 * Creates a customer on the server through TaoMoiKhachHang and returns its reply text, or
	 * "Exception: " plus the message. The distributor comes from info, while the salesperson id is
	 * taken from the ddkdId argument.
	 */
	public String TaoMoi(MainInfo info, String ten, String dienthoai, String diachi, String ddkdId, String tbhId, String tanso, String trangthai,
			             String tinhthanhId, String quanhuyenId, String loaiCuahangId, String hangCuahangId, String khofk, String kenhfk, String nvgn)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);	
		envelope.dotNet = true;
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		String METHOD_NAME = "TaoMoiKhachHang";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;		
		
		try
			{
				// Parameter names must match the server method's; note the capitalised
				// TinhthanhId, QuanhuyenId, LoaiCuahangId and HangCuahangId.
				SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
				rpc.addProperty("ten", ten);
				rpc.addProperty("dienthoai", dienthoai);
				rpc.addProperty("diachi", diachi);
				rpc.addProperty("nppId", info.nppId);
				rpc.addProperty("ddkdId", ddkdId);
				rpc.addProperty("tbhId", tbhId);
				rpc.addProperty("tanso", tanso);
				rpc.addProperty("trangthai", trangthai);
				rpc.addProperty("TinhthanhId", tinhthanhId);
				rpc.addProperty("QuanhuyenId", quanhuyenId);
				rpc.addProperty("LoaiCuahangId", loaiCuahangId);
				rpc.addProperty("HangCuahangId", hangCuahangId);
				rpc.addProperty("khofk", khofk);
				rpc.addProperty("kenhfk", kenhfk);
				rpc.addProperty("nvgn", nvgn);
				Log.d(METHOD_NAME, rpc.toString());
				
				envelope.setOutputSoapObject(rpc);
				envelope.bodyOut = rpc;
				
				httpTranport.call(SOAP_ACTION, envelope);
				
				SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
				
				return response.toString();
			}
			catch (Exception ex)
			{
				return "Exception: " + ex.getMessage();
			}		
	}
	
	// TaoMoiKhachHang_Offline
	public String TaoMoi_Offline(Context context, MainInfo info, String ten, String dienthoai, String diachi, 
								 String ddkdId, String tbhId, String tanso, String trangthai)
	{
		// Offline customer creation: inside one transaction it picks a new local id, inserts the
		// customer, then inserts its route link. It commits only if both inserts succeed and
		// returns "1" or an error message.
		ODBH.info = info;
		ODBH  db = new ODBH(context);
		// Both inserts share this transaction, so a customer is never committed without its route
		// link.
		db.beginTransaction();
		
		String newKHId = "";
		
		String query = "";
		String retVal = "";
		
		try {
			// MAX(UID) comes back as one row even when the table is empty, with a null value in
			// that case.
			query = " SELECT MAX(UID) AS UID FROM KHACHHANG";
			Cursor cursor = db.getAllDataFromQuery(query);
			
			// Worked cases: an empty table gives null, the parse fails, 10000000 stays and gets
			// 10000000 added, so the new id is 20000000; a max of 20000000 becomes 20000001; a max
			// of 500 becomes 10000500.
			long maxId = 10000000L;
			
			// Every row read overwrites maxId; a value that fails to parse keeps the previous one.
			if(cursor != null && cursor.moveToFirst()) {
				do
				{
					try {
						maxId = Long.parseLong(cursor.getString(0));
					}
					catch (Exception e) {
						Log.d("KhachHang", "Get PK_SEQ fail (" + e.getMessage() + ")");
					}
				} 
				while (cursor.moveToNext());
				
				cursor.close();
			}
			
			// offline-created ids start at 10000000 so they do not clash with server ids
			maxId += (maxId > 10000000L) ? 1 : 10000000L;			
			// The same value fills PK_SEQ, UID and the link's KHACHHANG_FK and UKHID, so later
			// lookups can join on either.
			newKHId = String.valueOf(maxId);	
			
			// TRANGTHAI starts as '1', SERVERID is empty until a sync assigns one, DACHUPANH is
			// '0', and the three EDITED flags are '1'.
			query = " INSERT INTO KHACHHANG ( DANGNHAP, PK_SEQ, TEN, DIACHI, DIENTHOAI, TRANGTHAI, SERVERID, UID, EDITED, EDIT_TT, EDIT_TUYEN, DACHUPANH ) " +
					" SELECT  '" + sqlText(info.TenDangNhap) + "', '" + newKHId + "', '" + sqlText(ten) + "', '" + sqlText(diachi) + "', '" + sqlText(dienthoai) + "', '1', '', '" + newKHId + "', '1', '1', '1', '0' ";
			Log.d("KhachHang", "query = " + query);
			
			// A failed customer insert skips the route insert, and the transaction ends without
			// commit.
			if(!db.InsertData(query)) {
				retVal = "Xảy ra lỗi khi lưu thông tin khách hàng mới (" + query + ")";
				Log.d("KhachHang", retVal);
				}
			else
			{
				// Links the new customer to route tbhId with frequency tanso; its SERVERKHID also
				// stays empty.
				query = " INSERT INTO KHACHHANG_TUYENBANHANG ( DANGNHAP, KHACHHANG_FK, TBH_FK, TANSO, SERVERKHID, UKHID, EDITED ) " +
						" SELECT '" + sqlText(info.TenDangNhap) + "', '" + newKHId + "', '" + sqlText(tbhId) + "', '" + sqlText(tanso) + "', '', '" + newKHId + "', '1'  ";
				Log.d("Insert KHTuyenBH", query);
				if (!db.InsertData(query))
				{
					retVal = "Xảy ra lỗi khi tạo mới tuyến bán hàng khách hàng (" + query + ")";
					Log.d("KhachHang", retVal);
				}
				else
				{
					// commit is reached only when both inserts succeeded.
					db.commit();
					retVal = "1";
					Log.d("Tao moi don hang", "Thanh cong");
				}
			}
		}
		catch (Exception e) {
			// The finally block still runs for this early return, so the transaction is ended and
			// the database closed.
			return ("Xảy ra lỗi khi tạo mới khách hàng (" + e.getMessage() + ")");
		}
		finally {
			// Runs on every path, after commit or without it.
			db.endTransaction();
			db.DBClose();
		}
		return retVal;
	}	
	
	/**
	 * Reloads the salesperson's full customer list from getAllKhachHang into the caller's list,
	 * with no placeholder. It returns the same list, left empty if the service returns nothing.
	 */
	public static List<KhachHang> getAllKhList(MainInfo info, List<KhachHang> list)
	{
		if(list != null) {
			list.clear();
		}
		
		String METHOD_NAME = "getAllKhachHang";
		String fileName = "KhachHang";
		
		String[] param = { "ddkdId" };
		String[] value = { info.ddkdId };

		try
		{
			// Model.getDataTableFromService sends the named parameters and hands back the rows
			// table, or null; the remaining arguments are passed as this class's other callers of
			// it pass them.
			SoapObject result = Model.getDataTableFromService(METHOD_NAME, info.url, param, value, fileName, "getAllKhList.dongboKH", 0);
			
			// A null result leaves the cleared list empty.
			if (result != null)
			{
				int count = result.getPropertyCount();				

				Log.d("KhachHang.getAllKhList", "count = " + count);
				
				for (int i = 0; i < count; i++)
				{
					KhachHang kh = new KhachHang();
					SoapObject khRemote = (SoapObject) result.getProperty(i);
					
					kh.nppId = khRemote.getProperty("NPP_FK").toString();
					kh.khId = khRemote.getProperty("KHID").toString();
					kh.tenKh = khRemote.getProperty("KHTEN").toString();				
					kh.diaChi = khRemote.getProperty("DIACHI").toString();
					// An empty address or phone, shown by ksoap2 as "anyType{}", is stored as
					// "N/A".
					if(kh.diaChi.equals("anyType{}")) {
						kh.diaChi = "N/A";
						}
					
					kh.sodienthoai = khRemote.getProperty("SODIENTHOAI").toString();
					if(kh.sodienthoai.equals("anyType{}")) {
						kh.sodienthoai = "N/A";
						}
					
					try { kh.lat = Double.parseDouble(khRemote.getProperty("LAT").toString()); } catch (Exception e) { }
					try { kh.lon = Double.parseDouble(khRemote.getProperty("LON").toString()); } catch (Exception e) { }
					
					kh.trangthai = khRemote.getProperty("TRANGTHAI").toString();			
					kh.daChupAnh = (khRemote.getProperty("DACHUPANH").toString() == null) ? false :
									(khRemote.getProperty("DACHUPANH").toString().equals("1")) ? true : false;
					
					kh.tanso = khRemote.getProperty("TANSO").toString();			
					kh.loaiNPP = khRemote.getProperty("loaiNPP").toString();
					
					kh.tinhchietkhau = khRemote.getProperty("TINHCHIETKHAU").toString();			
					kh.xuatkhau = khRemote.getProperty("XUATKHAU").toString();
					kh.loaiThanhToan = khRemote.getProperty("THANHTOAN").toString();
					kh.khongkyhopdong = khRemote.getProperty("KHONGKYHOPDONG").toString();
					
					list.add(kh);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			Log.d("KhachHang.getAllKhList", "Exception Message = " + ex.getMessage());
		}
		
		return list;
	}
	
	/**
	 * Reads every row of the local KHACHHANG table, with no login or route filter, into the
	 * cleared caller list, without a placeholder.
	 */
	public static List<KhachHang> getAllKhList_Offline(Context context, MainInfo info, List<KhachHang> list)
	{
		if(list != null) {
			list.clear();
		}
		
		ODBH.info = info;	
		ODBH db = new ODBH(context);
		
		// Column order: id, name, address, phone, photo flag, status.
		String query = "SELECT PK_SEQ, TEN, DIACHI, DIENTHOAI, DACHUPANH, TRANGTHAI FROM KHACHHANG";		
		
		Cursor cursor = db.getAllDataFromQuery(query);
		
		// An empty table leaves the list empty.
		if(cursor.moveToFirst()) {
			do
			{
				KhachHang kh = new KhachHang();
				
				kh.khId = cursor.getString(0);
				kh.tenKh = cursor.getString(1);				
				kh.diaChi = cursor.getString(2);				
				kh.sodienthoai = cursor.getString(3);					
				kh.daChupAnh = cursor.getString(4).equals("1")?true:false;				
				kh.trangthai = cursor.getString(5);
				
				list.add(kh);
			} 
			while (cursor.moveToNext());
			}
		
		db.DBClose();		
		
		return list;
	}
	
	/**
	 * Fetches the customers tied to one cttbId from getAllKhachHangTB for info's distributor into
	 * a new list, with no placeholder. On error it returns what was read.
	 */
	public List<KhachHang> getAllKhListTB(MainInfo info, String cttbId)
	{
		String METHOD_NAME = "getAllKhachHangTB";
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);	
		envelope.dotNet = true;
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		
		List<KhachHang> list = new ArrayList<KhachHang>();
		
		try
		{
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			
			Log.d("KhachHang", "getAllKhListTB: client.addProperty nppId = " + info.nppId);
			Log.d("KhachHang", "getAllKhListTB: client.addProperty cttbId = " + cttbId);
			
			rpc.addProperty("nppId", info.nppId);
			rpc.addProperty("cttbId", cttbId);
			
			envelope.setOutputSoapObject(rpc);
			envelope.bodyOut = rpc;
			
			// The SOAP action is built inline as namespace plus method name, as elsewhere.
			httpTranport.call(NAMESPACE + METHOD_NAME, envelope);
			
			SoapObject obj = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject)obj.getProperty(1);
			SoapObject result = (SoapObject)property.getProperty(0);					
			
			int count = result.getPropertyCount();					
			
			for (int i = 0; i < count; i++)
			{
				KhachHang kh = new KhachHang();
				SoapObject khRemote = (SoapObject) result.getProperty(i);
				kh.khId = khRemote.getProperty("khId").toString();
				kh.tenKh = khRemote.getProperty("khTen").toString();
				kh.diaChi = khRemote.getProperty("diachi").toString();
				// Phone defaults to "na" here, unlike the "" used by the getKhList readers.
				kh.sodienthoai = "na";
				if(khRemote.getProperty("sodienthoai").toString().trim().length() > 0){
					kh.sodienthoai = khRemote.getProperty("sodienthoai").toString();
					}
				list.add(kh);
			}
			
			Log.d("KhachHang", "getAllKhListTB: khachhang.size = " + list.size());
			return list;
		}
		catch (Exception ex)
		{
			Log.d("KhachHang", "getAllKhListTB: Error - message = " + ex.getMessage());
		}
		return list;
	}
	
	/**
	 * Asks the server whether the given coordinates are valid for this customer (this.khId) and
	 * returns 1 if valid, 0 if not, and -1 if the customer has no coordinates or the check failed.
	 * It also leaves a display message in info.ktToadoKhMessage.
	 */
	public int checkToaDo(MainInfo info, String lat, String lon, boolean checkviengtham, String provider)
	{	
		Log.d("KhachHang", "checkToaDo: ddkdId = " + info.ddkdId);
		Log.d("KhachHang", "checkToaDo: khId = " + this.khId);
		Log.d("KhachHang", "checkToaDo: lat = " + lat);
		Log.d("KhachHang", "checkToaDo: lon = " + lon);
		Log.d("KhachHang", "checkToaDo: checkviengtham = " + checkviengtham);
		Log.d("KhachHang", "checkToaDo: provider = " + provider);
		
		// These starting values matter only if the method changes; every path below assigns
		// retVal.
		int retVal = 1;
		String result = "NG";

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// The mapping is registered under the method name instead of "KhachHang", unlike most
		// other calls.
		envelope.addMapping(NAMESPACE, "KhachHang_CheckToaDo", KhachHang.class);	
		envelope.dotNet = true;		
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		String METHOD_NAME = "KhachHang_CheckToaDo";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;		
		try
		{
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);		
			rpc.addProperty("ddkdId", info.ddkdId);
			rpc.addProperty("khId", this.khId);
			
			rpc.addProperty("lat", lat);
			rpc.addProperty("lon", lon);
			
			// The server receives the boolean as the string "1" or "0".
			rpc.addProperty("checkviengtham", checkviengtham ? "1" : "0");
			rpc.addProperty("provider", provider);
			
			envelope.setOutputSoapObject(rpc);
			
			envelope.bodyOut = rpc;
			
			httpTranport.call(SOAP_ACTION, envelope);
			
			SoapPrimitive response = (SoapPrimitive)envelope.getResponse();	
			
			result = response.toString();
			
			// The raw reply is stored only when the call succeeds; after an exception the field
			// keeps its earlier value.
			info.ktToadoKhResult = result;
			
			Log.d("KhachHang", "checkToaDo: result = " + result);
			
			// Result mapping: "1" gives 1 with an empty message; "-6" gives -1 with a
			// no-coordinates message; anything else, such as "0" or "-2", gives 0.
			if(result.equals("1")) {
				info.ktToadoKhMessage = "";
				retVal = 1;
				Log.d("KhachHang", "checkToaDo: GOOD");
				}
			else if(result.equals("-6")) {
				info.ktToadoKhMessage = "Khách hàng chưa có tọa độ!";
				retVal = -1;
				Log.d("KhachHang", "checkToaDo: Khách hàng chưa có tọa độ");
				}
			else {
				info.ktToadoKhMessage = "Tọa độ khách hàng không hợp lệ!"; 
				retVal = 0;	
				Log.d("KhachHang", "checkToaDo: FALSE");
				}
			
		}
		catch (Exception ex)
		{				
			// A failed call also returns -1, so callers must read ktToadoKhMessage to tell it
			// apart from the "-6" case.
			info.ktToadoKhMessage = "Có lỗi xảy ra khi kiểm tra tọa độ!";
			retVal = -1;
			Log.d("KhachHang", "checkToaDo: Exception = " + ex.toString());
		}		
		
		return retVal;
	}
	
	/**
	 * Fetches the customers of a cttbId for a given distributor, salesperson, month and year from
	 * getAllKhachHangTB_Audit, into a new list without a placeholder. Any error is swallowed and
	 * the rows read so far are returned.
	 */
	public static List<KhachHang> getAllKhListTB(MainInfo info, String cttbId, String nppId, String nppDdkdId, String thang, String nam)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);	
		envelope.dotNet = true;
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		String METHOD_NAME = "getAllKhachHangTB_Audit";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		
		List<KhachHang> list = new ArrayList<KhachHang>();
		
		try
		{
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			
			rpc.addProperty("cttbId", cttbId);
			rpc.addProperty("nppId", nppId);
			rpc.addProperty("ddkdId", nppDdkdId);
			// Always sent as "0" from this method.
			rpc.addProperty("layDanhsachDdkd", "0");
			rpc.addProperty("thang", thang);
			rpc.addProperty("nam", nam);
			
			Log.d("KhachHang", "getAllKhListTB: cttbId = " + cttbId);
			Log.d("KhachHang", "getAllKhListTB: nppId = " + nppId);
			Log.d("KhachHang", "getAllKhListTB: ddkdId = " + nppDdkdId);
			Log.d("KhachHang", "getAllKhListTB: thang = " + thang);
			Log.d("KhachHang", "getAllKhListTB: nam = " + nam);
			
			envelope.setOutputSoapObject(rpc);
			envelope.bodyOut = rpc;
			
			httpTranport.call(NAMESPACE + METHOD_NAME, envelope);
			
			SoapObject obj = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject)obj.getProperty(1);
			SoapObject result = (SoapObject)property.getProperty(0);					
			
			int count = result.getPropertyCount();					
						
			for (int i = 0; i < count; i++)
			{
				KhachHang kh = new KhachHang();
				SoapObject khRemote = (SoapObject) result.getProperty(i);			
				kh.khId = khRemote.getProperty("khId").toString();
				kh.tenKh = khRemote.getProperty("khTen").toString();
				kh.diaChi = khRemote.getProperty("diachi").toString();
				// type comes from the server here, replacing the "0" set by the constructor.
				kh.type = khRemote.getProperty("type").toString();
				kh.sodienthoai = "na";
				if(khRemote.getProperty("sodienthoai").toString().trim().length() > 0){
					kh.sodienthoai = khRemote.getProperty("sodienthoai").toString();  
					}
				list.add(kh);
			}
		}
		catch (Exception ex)
		{			
		}
		// With the empty catch above, an empty list can mean either no customers or a failed call.
		return list;
	}
	
	/**
	 * Offline version of the cttbId reader: takes id, name and address from the local
	 * CTTB_KHACHHANG table for this login and cttbId, without a placeholder.
	 */
	public static List<KhachHang> getAllKhListTB_Offline(Context context, MainInfo info, String cttbId, String nppId, String nppDdkdId)
	{
		List<KhachHang> list = new ArrayList<KhachHang>();
		
		ODBH.info = info;
		ODBH db = new ODBH(context);		
		
		// The filter uses only the login and cttbId.
		String query = " SELECT KHACHHANG_FK, TEN, DIACHI FROM CTTB_KHACHHANG " +
			" WHERE DANGNHAP = '" + sqlText(info.TenDangNhap) + "' AND CTTB_FK = '" + sqlText(cttbId) + "' ";
		Log.d("Sanpham2", "query = " + query);
		Cursor cursor = db.getAllDataFromQuery(query);
		
		if(cursor != null && cursor.moveToFirst()) {
			do
			{
				KhachHang kh = new KhachHang();
				kh.setMaKh(cursor.getString(0));
				kh.setTenKh(cursor.getString(1));
				kh.setDiachi(cursor.getString(2));		
				
				list.add(kh);
			} 
			while (cursor.moveToNext());
		}
		
		if(cursor != null) {
			cursor.close();
			}
		
		db.close();
		
		return list;
	}
	
	/**
	 * Sends new coordinates for khId to UpdateLocation_Audit. It returns true whenever the call
	 * completes without an exception; the reply content is not read.
	 */
	public boolean updateLocation(MainInfo info, String khId, String lat, String lon)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang", KhachHang.class);	
		envelope.dotNet = true;
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		String METHOD_NAME = "UpdateLocation_Audit";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;		
		
		try
			{
				SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
				rpc.addProperty("khId", khId);
				rpc.addProperty("lat", lat);
				rpc.addProperty("lon", lon);
								
				envelope.setOutputSoapObject(rpc);
				envelope.bodyOut = rpc;
				
				httpTranport.call(SOAP_ACTION, envelope);
				
				// Success here means only that the request and response went through.
				return true;
			}
			catch (Exception ex)
			{
				return false;
			}		
	}
	
	/**
	 * Builds a two-line text with the month and quarter amounts for a customer from
	 * GetTichLuyThangQuy. It returns the default no-data text if the reply has no rows or the call
	 * fails.
	 */
	public static String getTichLuyThangQuy(MainInfo info, String khId, String nppId)
	{
		// Returned unchanged if the call fails or the reply has no rows.
		String return_value = String.valueOf("Chưa có sử dụng tích lũy");
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "GetTichLuyThangQuy", KhachHang.class);	
		envelope.dotNet = true;		
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		String METHOD_NAME = "GetTichLuyThangQuy";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		
		try
		{
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			rpc.addProperty("khId", khId);
			Log.d("KhachHang", "khId = " + khId);
			rpc.addProperty("nppId", nppId);
			Log.d("KhachHang", "nppId = " + nppId);
			
			envelope.setOutputSoapObject(rpc);
			envelope.bodyOut = rpc;
			
			httpTranport.call(SOAP_ACTION, envelope);
			SoapObject obj = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject)obj.getProperty(1);
			SoapObject result = (SoapObject)property.getProperty(0);
			
			int count = result.getPropertyCount();
			Log.d("KhachHang", "count = " + count);
			
			// Only the first row is read; any further rows are ignored.
			if(count > 0){
								
				SoapObject row = (SoapObject) result.getProperty(0);
				
				double ckThang = 0;
				double ckQuy = 0;
				
				// The month amount comes from DIENGIAI and the quarter amount from datra; a value
				// that does not parse leaves 0, which is still formatted and shown.
				try { ckThang = Double.parseDouble(row.getProperty("DIENGIAI").toString()); } catch (Exception e) { }
				try{ ckQuy = Double.parseDouble(row.getProperty("datra").toString());} catch (Exception e) { }
				
				// Both amounts are formatted with Model.dfInt and put on separate lines.
				return_value = "CK Tháng:  " + Model.dfInt.format(ckThang) + "\n" + "CK Quý:  " + Model.dfInt.format(ckQuy);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			Log.d("KhachHang", "Exception Message = " + e.getMessage());
		}
		
		if(return_value.equals("")){
			return_value = "Chưa có  tích lũy";
		}
		
		return return_value;
	}
	
	/**
	 * There is no local source for this data, so the offline variant returns a fixed message.
	 */
	public static String getTichLuyThangQuy_offline(MainInfo info, String khId, String nppId)
	{
		return "Hiện chưa có thông tin";
	}
	
	@Override
	public String toString()
	{
		// Produces text such as KhachHang {khId: 12, tenKh: An}; the offline reader logs each row
		// this way.
		StringBuffer sb = new StringBuffer();
		sb.append("KhachHang {").append("khId: ").append(this.khId)
		  .append(", tenKh: ").append(this.tenKh).append("}");
		
		return sb.toString();
	}
	
	/**
	 * Returns the routes this customer is already assigned to, each as a Tuyenbanhang carrying
	 * only its route id and frequency. On error it returns what was read.
	 */
	public static List<Tuyenbanhang> getTBHdachon(MainInfo info, String khId)
	{
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHang_GetTuyen", KhachHang.class);	
		envelope.dotNet = true;
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		String METHOD_NAME = "KhachHang_GetTuyen";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;
		
		List<Tuyenbanhang> list = new ArrayList<Tuyenbanhang>();
		
		try
		{
			
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			
			Log.d("KhachHang", "getKhList: ddkdId = " + info.ddkdId);
			Log.d("KhachHang", "getKhList: nppId = " + info.nppId);
			Log.d("KhachHang", "getKhList: khId = " + khId);
			
			rpc.addProperty("ddkdId", info.ddkdId);
			rpc.addProperty("nppId", info.nppId);
			rpc.addProperty("khId", khId);
			
			envelope.setOutputSoapObject(rpc);
			envelope.bodyOut = rpc;
			
			httpTranport.call(SOAP_ACTION, envelope);
			
			SoapObject obj = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject)obj.getProperty(1);
			SoapObject result = (SoapObject)property.getProperty(0);					
			
			int count = result.getPropertyCount();					
			
			Log.d("KhachHang.getKhList", "result count = " + count);
			
			for (int i = 0; i < count; i++)
			{				
				SoapObject khRemote = (SoapObject) result.getProperty(i);				
				Tuyenbanhang tbh = new Tuyenbanhang();
				
				// Route id comes from tbhId and frequency from TANSO; no other route fields are
				// set.
				tbh.setId(khRemote.getProperty("tbhId").toString());
				tbh.setTanso(khRemote.getProperty("TANSO").toString());
				
				list.add(tbh);
			}
		}
		catch (Exception ex)
		{
			Log.d("KhachHang.getKhList", "Error Message = " + ex.getMessage());
		}
		
		return list;
	}
	
	
	/**
	 * Reloads the caller's list with the customers offered for the debt report, led by the
	 * placeholder, each with id, name and phone only. It returns the same list.
	 */
	public static List<KhachHang> KhachHangList_XemBCCongNo(MainInfo info, String tbhId, List<KhachHang> list)
	{
		if(list != null) {
			list.clear();
			}
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhachHangList_XemBCCongNo", KhachHang.class);	
		envelope.dotNet = true;
		
		HttpTransportSE httpTranport = new HttpTransportSE(info.url);
		httpTranport.debug = true;
		String METHOD_NAME = "KhachHangList_XemBCCongNo";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;		
		
		// The placeholder is added before the request, so it is present even when the call fails.
		list.add(new KhachHang("", "Chọn khách hàng", ""));
		
		try
		{
			SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME);
			
			Log.d("KhachHang", "getKhList: ddkdId = " + info.ddkdId);
			Log.d("KhachHang", "getKhList: nppId = " + info.nppId);
			
			rpc.addProperty("ddkdId", info.ddkdId);
			rpc.addProperty("nppId", info.nppId);
			
			envelope.setOutputSoapObject(rpc);
			envelope.bodyOut = rpc;
			
			httpTranport.call(SOAP_ACTION, envelope);
			
			SoapObject obj = (SoapObject) envelope.getResponse();
			SoapObject property = (SoapObject)obj.getProperty(1);
			SoapObject result = (SoapObject)property.getProperty(0);					
			
			int count = result.getPropertyCount();					

			Log.d("KhachHang", "result count = " + count);
			
			for (int i = 0; i < count; i++)
			{
				KhachHang kh = new KhachHang();
				SoapObject khRemote = (SoapObject) result.getProperty(i);
				kh.khId = khRemote.getProperty("KHID").toString();
				kh.tenKh = khRemote.getProperty("KHTEN").toString();
				kh.sodienthoai = "";
				if(khRemote.getProperty("SODIENTHOAI").toString().trim().length() > 0) {
					kh.sodienthoai = khRemote.getProperty("SODIENTHOAI").toString();
					}
				list.add(kh);
			}
			return list;
		}
		catch (Exception ex)
		{
			Log.d("KhachHang", "Error Message = " + ex.getMessage());
		}
		
		return list;
	}
	
		/**
		 * Searches customers by code and name through KhachHang_TimKiem for info's distributor and
		 * salesperson. It returns a new list, without a placeholder, of fully filled records, or
		 * an empty list on failure.
		 */
		public static List<KhachHang> KhachHang_TimKiem(MainInfo info, String ma, String ten)
		{	
			List<KhachHang> list = new ArrayList<KhachHang>();
			
			try
			{
				String[] param = new String[] { "nppId", "ddkdId", "makh", "tenkh" };
				String[] value = new String[] { info.nppId, info.ddkdId, ma, ten };				
				
				// A null result, or any exception while reading rows, leaves the list empty or
				// partial without signalling an error.
				SoapObject result = Model.getDataTableFromService("KhachHang_TimKiem", info.url, param, value, "KhachHang", "KhachHang_TimKiem",0);
				
				if (result != null)
				{
					int count = result.getPropertyCount();
					Log.d("DataRs", "KhachHang_ThongTin: result count = " + count);
					
					for (int i = 0; i < count; i++)
					{
						SoapObject khRemote = (SoapObject) result.getProperty(i);
						KhachHang kh = new KhachHang();
						
						// In this reply, id is the internal key and makh is the customer code,
						// stored in maErp.
						kh.khId = khRemote.getProperty("id").toString();
						kh.maErp = khRemote.getProperty("makh").toString();
						kh.tenKh = khRemote.getProperty("ten").toString();
						kh.diaChi = khRemote.getProperty("diachi").toString();
						kh.sodienthoai = khRemote.getProperty("dienthoai").toString();
						
						kh.TenNguoimuahang   = khRemote.getProperty("TenNguoimuahang").toString();
						kh.TinhthanhId   = khRemote.getProperty("TinhthanhId").toString();
						kh.QuanhuyenId   = khRemote.getProperty("QuanhuyenId").toString();
						kh.LoaiCuahangId   = khRemote.getProperty("LoaiCuahangId").toString();
						kh.HangCuahangId   = khRemote.getProperty("HangCuahangId").toString();
						kh.SoHopdong   = khRemote.getProperty("SoHopdong").toString();
						kh.PhantramCK   = khRemote.getProperty("PhantramCK").toString();
						kh.SDTDD   = khRemote.getProperty("SDTDD").toString();
						kh.Phuongxa   = khRemote.getProperty("Phuongxa").toString();
						kh.NvgnId  = khRemote.getProperty("NvgnId").toString();
						kh.MaSoThueCanhan  = khRemote.getProperty("MaSoThueCanhan").toString();
						kh.MaSoThue  = khRemote.getProperty("MaSoThue").toString();
						kh.khoId    = khRemote.getProperty("khoId").toString();
						kh.Ngaysinh  = khRemote.getProperty("Ngaysinh").toString();
						kh.KbhId  = khRemote.getProperty("KbhId").toString();
						kh.TTNTId  = khRemote.getProperty("TTNTId").toString();
						kh.trangthai  = khRemote.getProperty("trangthai").toString();
						// The congty property fills tructhuocTen, and NguoiTao fills nguoitao.
						kh.tructhuocTen  = khRemote.getProperty("congty").toString();
						kh.nguoitao  = khRemote.getProperty("NguoiTao").toString();
						
						
						list.add(kh);
					}
				}
			}
			catch (Exception ex)
			{
				Log.d("KhachHang_TimKiem", "Exception Message = " + ex.getMessage());
			}	
			return list;
		}
}
