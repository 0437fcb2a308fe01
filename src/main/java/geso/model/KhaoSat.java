/*
 * KhaoSat is both a record of five string fields plus the int chonKH and a loader that builds
 * lists of such records. getList asks the KhaoSat_GetList SOAP operation at info.url for the
 * records matching nppId, ddkdId and khId. getCauhoiDaungay builds records from a JSON array
 * instead. Every field starts as an empty string, so none is null unless a setter passes null.
 */
package geso.model;

import android.content.Context;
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

public class KhaoSat {
	private String id;
	private String tieude;
	private String diengiai;
	private String bophan;
	private String socauhoi;
	
	/**
	 * Set only by getList from the chonKH property; the JSON path leaves it at 0.
	 */
	public int chonKH = 0;

	final String NAMESPACE = "http://tempuri.org/";

	public KhaoSat() {
		this.id = "";
		this.tieude = "";
		this.diengiai = "";
		this.bophan = "";
		this.socauhoi = "";
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setTieude(String tieude) {
		this.tieude = tieude;
	}

	public String getTieude() {
		return this.tieude;
	}

	public void setDiengiai(String diengiai) {
		this.diengiai = diengiai;
	}

	public String getDiengiai() {
		return this.diengiai;
	}

	public void setBophan(String bophan) {
		this.bophan = bophan;
	}

	public String getBophan() {
		return this.bophan;
	}

	public void setSocauhoi(String socauhoi) {
		this.socauhoi = socauhoi;
	}

	public String getSocauhoi() {
		return this.socauhoi;
	}
	
	
	/**
	 * Returns a new list and never null. The list is empty when the call fails before the first
	 * row. Because the exception is swallowed after the failing row, the list is partial when a
	 * row lacks a property. Rows are read from the response's second child, then its first child,
	 * one child per record.
	 */
	public List<KhaoSat> getList(MainInfo info) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.addMapping(NAMESPACE, "KhaoSat", this.getClass());
		envelope.dotNet = true;
		HttpTransportSE androidHttpTransport = new HttpTransportSE(info.url);
		androidHttpTransport.debug = true;

		List<KhaoSat> list = new ArrayList<KhaoSat>();
		try {
			SoapObject request = new SoapObject(NAMESPACE, "KhaoSat_GetList");

			request.addProperty("nppId", info.nppId);
			request.addProperty("ddkdId", info.ddkdId);
			request.addProperty("khId", info.khId);
			

			envelope.setOutputSoapObject(request);
			envelope.bodyOut = request;
			androidHttpTransport.call(NAMESPACE + "KhaoSat_GetList", envelope);
			SoapObject result = (SoapObject) envelope.getResponse();
			result = (SoapObject) result.getProperty(1);
			result = (SoapObject) result.getProperty(0);

			int count = result.getPropertyCount();
			Log.d("KhaoSat", "getKhaoSatList: count = " + count);
			SoapObject temp;
			KhaoSat obj;

			for (int i = 0; i < count; i++) {
				obj = new KhaoSat();
				temp = (SoapObject) result.getProperty(i);

				obj.setId(temp.getProperty("PK_SEQ").toString());
				obj.setTieude(temp.getProperty("TIEUDE").toString());
				obj.setDiengiai(temp.getProperty("DIENGIAI").toString());
				obj.setBophan(temp.getProperty("BOPHAN").toString());
				obj.setSocauhoi(temp.getProperty("SOCAUHOI").toString());
				obj.chonKH = Model.parseInt(temp.getProperty("chonKH").toString());

				list.add(obj);
				Log.d("KhaoSat", "getKhaoSatList: " + obj.toString());
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Returns null when the text is not a JSON array. If an element lacks a key, the array is
	 * still returned with that slot and every later one null: three elements with a bad second one
	 * give [ks, null, null].
	 */
	public static KhaoSat[] getCauhoiDaungay(String result) {
		KhaoSat[] list = null;

		try {
			JSONArray array = new JSONArray(result);

			list = new KhaoSat[array.length()];

			for (int i = 0; i < array.length(); i++) {

				KhaoSat ks = new KhaoSat();

				ks.setId(array.getJSONObject(i).getString("PK_SEQ"));
				ks.setTieude(array.getJSONObject(i).getString("TIEUDE"));
				ks.setDiengiai(array.getJSONObject(i).getString("DIENGIAI"));
				ks.setBophan(array.getJSONObject(i).getString("BOPHAN"));
				ks.setSocauhoi(array.getJSONObject(i).getString("SOCAUHOI"));

				list[i]=ks;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	/**
	 * Always returns a new empty list; context is not read.
	 */
	public List<KhaoSat> getList_Offline(Context context) {
		
		List<KhaoSat> list = new ArrayList<KhaoSat>();
		
		return list;
	}
	
	

	/**
	 * chonKH is left out of the text.
	 */
	@Override
	public String toString() {
		return "KhaoSat {id:" + this.id + ", tieude:" + this.tieude + ", diengiai:" + this.diengiai + ", bophan:"
				+ this.bophan + ", socauhoi:" + this.socauhoi + "}";
	}

}
