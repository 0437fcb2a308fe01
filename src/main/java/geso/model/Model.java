/*
 * Holds only static state: four DecimalFormats built when the class loads, and one ProgressDialog
 * reference that showDialog replaces and closeDialog clears, so only one progress dialog is
 * tracked at a time. The three SOAP helpers share callService and differ in how they read the
 * reply and what they return on failure: null, an error text, or "". The remaining helpers wrap
 * Android APIs for messages, location, images and files, mostly logging a failure and returning a
 * fallback instead of throwing.
 */
package geso.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import geso.activity.LoginActivity;
import geso.best.pdaichnhannew.R;
import geso.my_service.BackgroundService;
import geso.info.MainInfo;
import geso.view.AutoButtonBackground;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Static helpers shared by every screen: messages and the one progress dialog, number and date
 * formats, the SOAP calls that return a DataSet or a text, and small device helpers.
 */
public class Model implements Serializable {
	private static final long serialVersionUID = 1L;
	static final String NAMESPACE = "http://tempuri.org/";

	public static DecimalFormat dfInt, df, df2, df2so;
	static {
		// Runs once when the class loads, so the formats exist before any caller uses them.
		initStatic();
	}

	private static ProgressDialog progressDialog;

	/** Builds the formats with "," grouping and "." decimals, whatever the device locale. */
	public static void initStatic() {
		// Examples: dfInt.format(1234.6) gives "1,235", df.format(0.12345) gives "0.123",
		// df2.format(1234567.5) gives "1,234,567.5" and df2so.format(5) gives "5.00".
		DecimalFormatSymbols s = new DecimalFormatSymbols(Locale.US);
		dfInt = new DecimalFormat("#,###,###", s);
		df = new DecimalFormat("########0.###", s);
		df2 = new DecimalFormat("###,###,##0.###", s);
		df2so = new DecimalFormat("#,##0.00", s);
	}

	public static void ThongBao(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	public static void showDialog(Context context, String title, String message, boolean cancelable) {
		// Any earlier dialog is dismissed first; otherwise it would stay on screen after its
		// reference was overwritten.
		closeDialog();
		progressDialog = ProgressDialog.show(context, title, message, true, cancelable);
	}

	/** Safe to call when no dialog is open, or more than once. */
	public static void closeDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
			Log.d("Model.closeDialog", "" + e.getMessage());
		}
		// The field is cleared even if dismiss threw, so the next call starts with no dialog
		// tracked.
		progressDialog = null;
	}

	public static void ToastTB(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void ShowToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	/** Tells the representative how many notices are still unread. */
	public static void showNotification(Context context, int count) {
		// Every call posts with id 1, so a new count replaces the shown notice instead of adding a
		// second one, and tapping the notice removes it.
		Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.info2_new)
				.setContentTitle("Thông báo").setContentText("Bạn có " + count + " thông báo chưa đọc")
				.setAutoCancel(true).build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, n);
	}

	/** Lenient: grouping commas are ignored, and an empty or bad text gives 0. */
	public static double parseDouble(String s) {
		try {
			// Example: "1,234.5 " gives 1234.5. A null input throws inside replace and also gives
			// 0.
			return Double.parseDouble(s.replace(",", "").trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static int parseInt(String s) {
		// The cast truncates toward zero: "12.9" gives 12 and "-3.7" gives -3. Values beyond the
		// int range clamp to Integer.MAX_VALUE or MIN_VALUE.
		return (int) parseDouble(s);
	}

	public static int Songaytrongthang(int nam, int thang) {
		Calendar c = Calendar.getInstance();
		// thang is 1-based, hence thang - 1. clear() drops the current time fields so only year,
		// month and day 1 count; a leap-year February (thang 2) gives 29.
		c.clear();
		c.set(nam, thang - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static String getDateTime() {
		// Locale.US keeps ASCII digits whatever the device language is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
	}

	/** January is 1. */
	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	private static SoapSerializationEnvelope callService(String method, String url, String[] param,
			String[] value, int timeout) throws Exception {
		SoapObject request = new SoapObject(NAMESPACE, method);
		// param and value pair by index, so value must be at least as long as param or an index
		// error is thrown.
		for (int i = 0; i < param.length; i++)
			request.addProperty(param[i], value[i]);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		// dotNet=true switches ksoap2 to the element and namespace style that .NET web services
		// expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// A timeout of 0 keeps the transport's default timeout; any other value is in
		// milliseconds.
		HttpTransportSE transport = timeout == 0 ? new HttpTransportSE(url) : new HttpTransportSE(url, timeout);
		// The SOAPAction is NAMESPACE followed by the method name, matching the namespace used for
		// the request element.
		transport.call(NAMESPACE + method, envelope);
		return envelope;
	}

	/** The DataSet's rows (row i is getProperty(i)), or null when the call or its reply fails. */
	public static SoapObject getDataTableFromService(String method, String url, String[] param,
			String[] value, String fileName, String description, int timeout) {
		try {
			SoapObject result = (SoapObject) callService(method, url, param, value, timeout).getResponse();
			// In a serialized DataSet, property 0 is the schema and property 1 the diffgram, whose
			// first child holds the rows. An empty DataSet has no such child, so this throws and
			// null is returned.
			return (SoapObject) ((SoapObject) result.getProperty(1)).getProperty(0);
		} catch (Exception e) {
			Log.d(fileName, description + ": " + e.getMessage());
			return null;
		}
	}

	/** The reply's text; on failure a text starting with "Xảy ra lỗi khi". */
	public static String getResultFromService(String method, String url, String[] param,
			String[] value, String fileName, String description, int timeout) {
		try {
			return callService(method, url, param, value, timeout).getResponse().toString();
		} catch (Exception e) {
			Log.d(fileName, description + ": " + e.getMessage());
			// Example: a description of "Tải dữ liệu" yields "Xảy ra lỗi khi tải dữ liệu: "
			// followed by the exception message.
			return "Xảy ra lỗi khi " + description.toLowerCase() + ": " + e.getMessage();
		}
	}

	/** Like getResultFromService, but "" when there is nothing or the call fails. */
	public static String getResultFromServiceTB(String method, String url, String[] param,
			String[] value, String fileName, String description, int timeout) {
		try {
			String kq = callService(method, url, param, value, timeout).getResponse().toString();
			// ksoap2 renders an empty reply as "anyType{}", and that text is turned into "".
			return kq.equals("anyType{}") ? "" : kq;
		} catch (Exception e) {
			Log.d(fileName, description + ": " + e.getMessage());
			return "";
		}
	}

	/** The SOAP header naming the signed-in user. */
	public static Element buildAuthHeader() {
		Element h = new Element().createElement(NAMESPACE, "AuthHeader");
		Element user = new Element().createElement(NAMESPACE, "UserName");
		// Reads the static LoginActivity.info, so before login the header carries an empty user
		// name.
		user.addChild(Node.TEXT, LoginActivity.info == null ? "" : LoginActivity.info.TenDangNhap);
		h.addChild(Node.ELEMENT, user);
		return h;
	}

	public static String getIMEI(Context context) {
		try {
			// getDeviceId may throw without the phone permission or may return null; both cases
			// fall through to ANDROID_ID.
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (id != null)
				return id;
		} catch (Exception e) {
			Log.d("Model.getIMEI", "" + e.getMessage());
		}
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Metres between two positions. */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		float[] kq = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, kq);
		return kq[0];
	}

	public static String getAddress(Context context, double lat, double lon) {
		try {
			// Geocoder may throw, for example with no network, or find nothing; either way the
			// result is "".
			List<Address> list = new Geocoder(context).getFromLocation(lat, lon, 1);
			if (list != null && list.size() > 0)
				return list.get(0).getAddressLine(0);
		} catch (Exception e) {
			Log.d("Model.getAddress", "" + e.getMessage());
		}
		return "";
	}

	/** True when the position in use comes from a mock provider. */
	public static boolean isFromMockProvider() {
		// The login screen's fix takes precedence over the background service's; with neither
		// available the answer is false.
		Location l = LoginActivity.gpsLocation != null ? LoginActivity.gpsLocation : BackgroundService.mLastLocation;
		return l != null && l.isFromMockProvider();
	}

	/** False, with a warning, while the device lets apps give mock positions. */
	public static boolean CheckFakeGPS(Context context, MainInfo info) {
		// Reads the global ALLOW_MOCK_LOCATION setting. Only "1" blocks, so a missing value lets
		// the caller continue.
		if ("1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION))) {
			ThongBao(context, "Thông báo", "Vui lòng tắt ứng dụng giả lập vị trí (Allow mock locations)!");
			return false;
		}
		return true;
	}

	/** Lower-case text without Vietnamese accents, for searching. */
	public static String replaceAEIOU(String s) {
		// NFD splits each accented letter into a base letter plus combining marks, which \p{M}
		// removes. đ and Đ have no decomposition, so they are mapped by hand. Case is kept: "Hồ
		// Chí Minh" becomes "Ho Chi Minh".
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
				.replace('đ', 'd').replace('Đ', 'D');
	}

	public static Button newButtonWithImage(Activity activity, Button button, int viewId, int drawable) {
		// Finds the button by viewId in the activity, then gives it the same background that
		// setBackgroundBtn does.
		return setBackgroundBtn((Button) activity.findViewById(viewId), drawable);
	}

	public static Button setBackgroundBtn(Button button, int drawable) {
		button.setBackgroundDrawable(new AutoButtonBackground(button.getResources().getDrawable(drawable)));
		return button;
	}

	public static CharSequence setSpanString(int color, String text, int start, int end) {
		SpannableString s = new SpannableString(text);
		// start and end index into text and must satisfy 0 <= start <= end <= length, or setSpan
		// throws.
		s.setSpan(new ForegroundColorSpan(color), start, end, 0);
		return s;
	}

	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Halving continues while both sides stay at least the requested size. Example: a
		// 4000x3000 file with a request of 1000x700 goes to 2, then 4, since 1000x750 still fits,
		// and stops because 500 < 1000, so it decodes at 1000x750.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight)
			inSampleSize *= 2;
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Turns the camera's photo upright, as its EXIF orientation says. */
	public static Bitmap xuly(Bitmap bitmap, String path) {
		try {
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Flipped or transposed orientations fall to 0 and are returned unrotated.
			int goc = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (goc == 0)
				return bitmap;
			Matrix m = new Matrix();
			m.postRotate(goc);
			// filter=true smooths the rotated pixels. The input bitmap is not recycled here, so
			// the caller holds both the input and the rotated copy.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		} catch (Exception e) {
			Log.d("Model.xuly", "" + e.getMessage());
			return bitmap;
		}
	}

	public static String getCatalogPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Catalog";
	}

	public static void saveFileToDevice(byte[] data, File dir, String fileName) throws Exception {
		// The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
		// throws to the caller.
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/** Spinner rows over a fixed array; position 0 is the "choose" entry. */
	public static class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
		private final Context context;
		/**
		 * Not copied; a list from Arrays.asList is fixed-size and is backed by the caller's array.
		 */
		private List<String> items;

		public CustomSpinnerAdapter(Context context, String[] items) {
			this(context, Arrays.asList(items));
		}

		CustomSpinnerAdapter(Context context, List<String> items) {
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			// A new TextView is built on every call; cnvtView is never reused.
			TextView tv = new TextView(context);
			tv.setPadding(16, 16, 16, 16);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText(items.get(position));
			tv.setTextColor(Color.BLACK);
			return tv;
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(16, 16, 16, 16);
			tv.setTextSize(16);
			// ic_down is drawn at the right end of the closed spinner's text.
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
			tv.setText(items.get(pos));
			tv.setTextColor(Color.BLACK);
			return tv;
		}
	}

	/** The route spinner of the main screen, over a list that can change. */
	public static class CustomSpinnerAdaptermain extends CustomSpinnerAdapter {
		/**
		 * Adds nothing of its own; it exists to make the List constructor public, since that
		 * constructor has package access in CustomSpinnerAdapter.
		 */
		public CustomSpinnerAdaptermain(Context context, List<String> items) {
			super(context, items);
		}
	}
}
