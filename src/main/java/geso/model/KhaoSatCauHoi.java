/*
 * Holds one record with id, stt, loai, cauhoi and huongdantraloi strings, linked to a
 * KhaoSatDapAn, a KhaoSatThucHien and a parent KhaoSat, and builds lists of such records. The
 * static getList parses JSON text, and the instance getList calls KhaoSat_GetCauHoiList for a
 * given KhaoSat id. Both loaders split the DAPAN text into the KhaoSatDapAn id and its choices the
 * same way. KiemtraDatraloiCauhoi asks Cauhoi_KiemtraDathuchien for the num value tied to
 * info.ddkdId.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class KhaoSatCauHoi {
	private String id;
	private String stt;
	private String loai;
	private String cauhoi;
	private String huongdantraloi;
	private KhaoSatDapAn dapan;
	private KhaoSatThucHien thuchien;

	/**
	 * Neither loader sets this; only setKs assigns it.
	 */
	private KhaoSat ks = null;

	final String NAMESPACE = "http://tempuri.org/";

	public KhaoSatCauHoi() {
		this.id = "";
		this.reset();
	}
	
	/**
	 * Clears the four text fields but leaves id, dapan, thuchien and ks as they are, so a reset
	 * record keeps its identity and links.
	 */
	public void reset() {
		this.stt = "";
		this.loai = "";
		this.cauhoi = "";
		this.huongdantraloi = "";
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setStt(String stt) {
		this.stt = stt;
	}

	public String getStt() {
		return this.stt;
	}
	
	public void setThuchien(KhaoSatThucHien thuchien) {
		this.thuchien = thuchien;
	}

	public KhaoSatThucHien getThuchien() {
		return this.thuchien;
	}

	public void setLoai(String loai) {
		this.loai = loai;
	}

	public String getLoai() {
		return this.loai;
	}

	public void setCauhoi(String cauhoi) {
		this.cauhoi = cauhoi;
	}

	public String getCauhoi() {
		return this.cauhoi;
	}

	public void setHuongdantraloi(String hdtl) {
		this.huongdantraloi = hdtl;
	}

	public String getHuongdantraloi() {
		return this.huongdantraloi;
	}

	public void setDapan(KhaoSatDapAn dapan) {
		this.dapan = dapan;
	}

	public KhaoSatDapAn getDapan() {
		return this.dapan;
	}

	public void setKs(KhaoSat ks) {
		this.ks = ks;
	}

	public KhaoSat getKs() {
		return this.ks;
	}

	/**
	 * Never returns null. If the text is not a JSON array the list is empty; if an element lacks a
	 * required key, the elements before it are kept.
	 */
	public static List<KhaoSatCauHoi> getList(String result) {
		List<KhaoSatCauHoi> list = new ArrayList<KhaoSatCauHoi>();

		try {
			JSONArray array = new JSONArray(result);

			for (int i = 0; i < array.length(); i++) {
				KhaoSatCauHoi ch = new KhaoSatCauHoi();

				ch.setId(array.getJSONObject(i).getString("PK_SEQ"));
				ch.setStt(array.getJSONObject(i).getString("STT"));
				ch.setLoai(array.getJSONObject(i).getString("LOAICAUHOI"));
				ch.setCauhoi(array.getJSONObject(i).getString("CAUHOI"));
				// The literal text anyType{} is replaced by a single space; any other text is
				// stored as is.
				ch.setHuongdantraloi(
						array.getJSONObject(i).getString("HUONGDANTRALOI").equals("anyType{}") ? " "
								: array.getJSONObject(i).getString("HUONGDANTRALOI"));

				KhaoSatDapAn da = new KhaoSatDapAn();

				ch.setDapan(da);

				// The answer points back to its own record, giving a two-way link.
				da.setKsch(ch);

				String dapan = "";
				// A missing DAPAN key leaves the string empty, so the answer keeps its default
				// empty fields.
				try {
					dapan = array.getJSONObject(i).getString("DAPAN");
				} catch (Exception e) {
				}
				Log.d("KhaoSatCauHoi", "getList: dapanStr = " + dapan);

				// DAPAN co dang "id;luachon1;...;luachon5[;luachon6]"
				dapan = dapan.trim();
				if (dapan.length() > 0) {
					// Trailing empty fields are kept, so "12;A;;;;" gives six parts with choices two
					// to five empty. "12;A;B;C;D;E" fills id 12 and five choices.
					String dapanArr[] = dapan.split(";", -1);

					// Fewer than six parts set nothing: "12;A;B" has three parts and is ignored.
					if (dapanArr.length >= 6) {
						da.setId(dapanArr[0]);
						da.setLuaChon1(dapanArr[1]);
						da.setLuaChon2(dapanArr[2]);
						da.setLuaChon3(dapanArr[3]);
						da.setLuaChon4(dapanArr[4]);
						da.setLuaChon5(dapanArr[5]);
						// With exactly six parts, index 6 is out of range; the exception is
						// printed and choice six stays empty.
						try {
							da.setLuaChon6(dapanArr[6]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				list.add(ch);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Returns the integer num from the first returned row. It returns -1 when there are no rows or
	 * anything fails, including num not parsing as an integer.
	 */
	public int KiemtraDatraloiCauhoi(MainInfo info) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "CauHoi", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;

		List<KhaoSatCauHoi> list = new ArrayList<KhaoSatCauHoi>();
		try {
			SoapObject request = new SoapObject(NAMESPACE, "Cauhoi_KiemtraDathuchien");
			
			request.addProperty("ddkdId", info.ddkdId);

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(NAMESPACE + "Cauhoi_KiemtraDathuchien", envelope);
			SoapObject result = (SoapObject) envelope.getResponse();
			result = (SoapObject) result.getProperty(1);
			result = (SoapObject) result.getProperty(0);

			int count = result.getPropertyCount();
			if(count > 0){
				SoapObject temp;

					temp = (SoapObject) result.getProperty(0);

					android.util.Log.d("Cauhoi_KiemtraDathuchien", temp.getProperty("num").toString());
					
					return Integer.parseInt(temp.getProperty("num").toString());		
			}	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Builds one record per SOAP row for ks.getId(), with the same DAPAN splitting as the static
	 * getList. A null ks, or any failure, ends the work inside the try, so the result is the rows
	 * added so far, possibly none.
	 */
	public List<KhaoSatCauHoi> getList(MainInfo info, KhaoSat ks) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "CauHoi", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;

		List<KhaoSatCauHoi> list = new ArrayList<KhaoSatCauHoi>();
		try {
			SoapObject request = new SoapObject(NAMESPACE, "KhaoSat_GetCauHoiList");

			request.addProperty("ksId", ks.getId());

			Log.d("KhaoSat", "getList: ksId = " + ks.getId());

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(NAMESPACE + "KhaoSat_GetCauHoiList", envelope);
			SoapObject result = (SoapObject) envelope.getResponse();
			result = (SoapObject) result.getProperty(1);
			result = (SoapObject) result.getProperty(0);

			int count = result.getPropertyCount();
			Log.d("KhaoSat", "getList: count = " + count);
			SoapObject temp;
			KhaoSatCauHoi ch;

			for (int i = 0; i < count; i++) {

				ch = new KhaoSatCauHoi();
				temp = (SoapObject) result.getProperty(i);

				ch.setId(temp.getProperty("PK_SEQ").toString());
				ch.setStt(temp.getProperty("STT").toString());
				ch.setLoai(temp.getProperty("LOAICAUHOI").toString());
				ch.setCauhoi(temp.getProperty("CAUHOI").toString());

				// Unlike the static getList, no anyType{} substitution is applied here.
				ch.setHuongdantraloi(temp.getProperty("HUONGDANTRALOI").toString());

				KhaoSatDapAn da = new KhaoSatDapAn();
				ch.setDapan(da);

				da.setKsch(this);

				String dapan = "";
				try {
					dapan = temp.getProperty("DAPAN").toString();
				} catch (Exception e) {
				}
				Log.d("KhaoSatCauHoi", "getList: dapanStr = " + dapan);

				dapan = dapan.trim();
				if (dapan.length() > 0) {
					String dapanArr[] = dapan.split(";", -1);

					if (dapanArr.length >= 6) {
						da.setId(dapanArr[0]);
						da.setLuaChon1(dapanArr[1]);
						da.setLuaChon2(dapanArr[2]);
						da.setLuaChon3(dapanArr[3]);
						da.setLuaChon4(dapanArr[4]);
						da.setLuaChon5(dapanArr[5]);
						try {
							da.setLuaChon6(dapanArr[6]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				list.add(ch);

				Log.d("KhaoSatCauHoi", "getList: Dap An = " + da.toString());
				Log.d("KhaoSatCauHoi", "getList: " + ch.toString());
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * dapan prints through KhaoSatDapAn.toString and ks through KhaoSat.toString, or as null when
	 * unset.
	 */
	@Override
	public String toString() {

		return "KhaoSatCauHoi {id: " + this.id + ", stt: " + this.stt + ", loai: " + this.loai + ", cauhoi: "
				+ this.cauhoi + ", huongdantraloi: " + this.huongdantraloi + ", dapan: " + this.dapan + ", ks: "
				+ this.ks + "}";
	}

}
