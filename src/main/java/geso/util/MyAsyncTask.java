/*
 * Calls the SOAP web method named by methodName at info.url on a background thread. It sends every
 * inputData entry as a parameter, and when add_on is set it also sends device and app fields. The
 * response text and a success flag go to the registered GetResponse on the UI thread. Set the
 * listener, and any add_on or timeout, before execute(). onPreExecute may show the wait dialog,
 * doInBackground fills resultString and success, and onPostExecute closes the dialog and delivers
 * both values.
 */
package geso.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import geso.info.MainInfo;
import geso.info.MarshalDouble;
import geso.model.Model;

import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;

public class MyAsyncTask extends AsyncTask<Void, Void, Void> {
	String NAMESPACE = "http://tempuri.org/";
	public boolean add_on = false;
	boolean showDialog = true;
	public GetResponse getResponse = null;
	public String resultString = "";
	public boolean success = false;
	String methodName = "";
	String tag = "";
	String inputMess = "";
	/**
	 * Milliseconds passed to HttpTransportSE; 0 selects 180000, which is three minutes.
	 */
	public int timeout = 0;// 0 = 180000
	MainInfo info;
	Context context;
	Map<String, Object> inputData;// danh sach bien dau vao

	public MyAsyncTask(MainInfo info, Map<String, Object> inputData,
			String methodName, boolean showDialog, Context context) {
		this.info = info;
		this.showDialog = showDialog;
		this.context = context;
		this.methodName = methodName;
		this.inputData = inputData;
		Log.d("Run  MyAsyncTask ", " methodName ----------" + methodName);
	}

	/**
	 * onPostExecute hands the result straight to this listener, so it has to be set before the
	 * task finishes.
	 */
	public void setOnResultsListener(GetResponse getResponse) {
		this.getResponse = getResponse;
	}

	protected void onPreExecute() {
		Log.d("Run  onPreExecute ", " methodName ----------" + methodName);
		super.onPreExecute();
		if (showDialog)
			Model.showDialog(context, "Đang xử lý", "Vui lòng đợi...", false);
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.d("Run  doInBackground ", " methodName ----------" + methodName);
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// dotNet = true makes ksoap2 namespace-qualify the parameters the way ASP.NET services
		// expect.
		soapEnvelope.addMapping(NAMESPACE, methodName, MyAsyncTask.class);
		soapEnvelope.dotNet = true;

		// Exactly one outgoing SOAP header, the one built by Model.buildAuthHeader.
		soapEnvelope.headerOut = new Element[1];
		soapEnvelope.headerOut[0] = Model.buildAuthHeader();

		HttpTransportSE mHttpTransport = null;
		if (timeout == 0)
			mHttpTransport = new HttpTransportSE(info.url, 180000);
		else
			mHttpTransport = new HttpTransportSE(info.url, timeout);
		mHttpTransport.debug = true;

		// Registered on the envelope before any property is added, so its marshalling is in place
		// when the request body is serialized.
		final MarshalDouble md = new MarshalDouble();
		md.register(soapEnvelope);

		try {
			SoapObject soapObject1 = new SoapObject(NAMESPACE, methodName);
			if (inputData != null) {
				// Parameters are added in the map's iteration order.
				for (Map.Entry<String, Object> values : inputData.entrySet()) {
					soapObject1.addProperty(values.getKey(), values.getValue());
				}
			}
			// Each extra field is added only when the caller's map lacks that key, so caller
			// values win. If inputData is null, none of the extras are sent, because every check
			// requires a non-null map.
			if (add_on) {
				if (inputData != null && !inputData.containsKey("buildVersion"))
					soapObject1.addProperty("buildVersion",
							"FiRe-2017-12-27");
				if (inputData != null
						&& !inputData.containsKey("androidVersion")) {

					soapObject1.addProperty("androidVersion", Build.VERSION.SDK_INT);
				}
				if (inputData != null
						&& !inputData.containsKey("isGuiToaDoServer")) {
					soapObject1.addProperty("isGuiToaDoServer", "1");

				}
				if (inputData != null && !inputData.containsKey("imei")) {

					soapObject1.addProperty("imei",
							Model.getIMEI(context));
				}
				if (inputData != null
						&& !inputData.containsKey("versioncode")) {
					// If the package lookup fails, pInfo stays null and both versioncode and
					// versionname are left out. versionname is tied to the versioncode key check,
					// not to its own.
					PackageInfo pInfo = null;
					try {
						pInfo = context.getPackageManager().getPackageInfo(
								context.getPackageName(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (pInfo != null) {
						soapObject1.addProperty("versioncode",
								pInfo.versionCode);
						soapObject1.addProperty("versionname",
								pInfo.versionName);

					}
				}
			}

			Log.d(methodName, inputMess + ": client::::::"
					+ soapObject1.toString());
			Log.d("Run  try ", " methodName ----------" + methodName);
			soapEnvelope.setOutputSoapObject(soapObject1);
			soapEnvelope.bodyOut = soapObject1;
			// Blocking network call; the SOAP action is the namespace followed by the method name.
			mHttpTransport.call(NAMESPACE + methodName, soapEnvelope);

			// The reply must be a SoapPrimitive; any other type or a fault throws and lands in the
			// catch below.
			SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
			final String jsonString = response.toString();

			Log.d(tag, methodName + ": jsonString DIEM = " + jsonString);
			resultString = response.toString();
			Log.d("Run  resultString ", " methodName ----------"
					+ resultString);
			success = true;

		} catch (Exception ex) {
			Log.d("Run  catch ", " methodName ----------" + methodName);
			success = false;
			ex.printStackTrace();
			resultString = "Exception Message = " + ex.getMessage();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Model.closeDialog();
		getResponse.getData(resultString, success);
	}
}
