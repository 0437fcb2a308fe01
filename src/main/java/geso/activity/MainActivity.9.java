package geso.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import geso.Adapter.CustomListAdapterDialog;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.Catalog;
import geso.model.DaiDienKinhDoanh;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.KhaoSat;
import geso.model.Model;
import geso.model.Tuyenbanhang;
import geso.my_service.BackgroundService;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MainActivity extends Activity {
	
	public static List<Tuyenbanhang> tbhList = new ArrayList<Tuyenbanhang>();;  
	public static List<KhachHang> khList = new ArrayList<KhachHang>();;  
	public static String khId = "";
	public static String tbhId = "";
	public static List<KhaoSat> khaosatList = new ArrayList<KhaoSat>();
	public static KhaoSat khaosat = null;
	
	public static boolean dangXuLy = false;
	public static MainInfo info;
	Location location = null;
	Spinner tuyenbanhangSpinner = null;
	MyArrAdapter tbhAA = null;
	List<String> tbhArr = null;

	FilterWithSpaceAdapter<String> khAA = null;
	List<String> khArr = null;
	
	TextView distanceKH = null;
	LinearLayout viewmap;
	AutoCompleteTextView autoKH = null;

	public boolean daTaiDanhSachKhaoSat() {
		if (khaosatList == null) {
			Model.ThongBao(this, "Thông Báo", "Có lỗi khi tải danh sách mẫu khảo sát, vui lòng thử lại sau!");
			return false;
		}
		
		if (khaosatList.size() == 0) {
			Model.ThongBao(this, "Thông Báo", "Không có mẫu khảo sát nào!");
			return false;
		}
		
		return true;
	}
	
	public void KhaoSat_HienDanhSach() {
		boolean daTai = daTaiDanhSachKhaoSat();
		if (!daTai) {
			dangXuLy = false;
			return;
		}
		
		if (khaosatList != null) {
			final int k = khaosatList.size();
			final CharSequence[] items = new CharSequence[k];
			for (int i = 0; i < k; i++)
				items[i] = khaosatList.get(i).getTieude();
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("Chọn Khảo Sát");
			builder.setNegativeButton("Về màn hình chính", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			});
			builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					khaosat = khaosatList.get(item);
					if (khaosat != null) {
						if (khaosat.chonKH == 1 && !daChonKhachHang()) {
							return;
						}

						KhaoSatActivity.khaosat = khaosat;
						Intent myIntent = new Intent(MainActivity.this, KhaoSatActivity.class);
						myIntent.putExtra("info", info);
						myIntent.putExtra("khId", khaosat.chonKH == 1 ? info.khId : "");
						startActivity(myIntent);
						dangXuLy = false;						
					}
					else {
						dangXuLy = false;
						Toast toast = Toast.makeText(MainActivity.this, "Dữ liệu khảo sát này không đúng định dạng (NULL).", Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
			builder.show();
		}
	}

	public String getDateTime() {
		SimpleDateFormat dfd = new SimpleDateFormat("yyyy-MM-dd");
		String time = dfd.format(new Date());
		return time;
	}
	public String getMonth() {
		SimpleDateFormat dfd = new SimpleDateFormat("MM");
		String time = dfd.format(new Date());
		return time;
	}
	public String getYear() {
		SimpleDateFormat dfd = new SimpleDateFormat("yyyy");
		String time = dfd.format(new Date());
		return time;
	}
	
	public boolean daChonKhachHang() {
		if (info.khId.equals("Chọn khách hàng") || info.khId.equals("")) {
			Model.ThongBao(this, "Thông Báo", "Vui lòng chọn khách hàng");
			dangXuLy = false;
			return false;
		}
		return true;
	}

	public boolean daBatGPS() {
		LoginActivity.BatCheckGPS(MainActivity.this);
		if (!LoginActivity.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("Thông báo");
			builder.setMessage("Bạn chưa bật thiết bị GPS. Bạn có muốn bật GPS không?")
			.setPositiveButton("Có", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			})
			.setNegativeButton("Không", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.show();
			dangXuLy = false;
			return false;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Thông báo");
		builder.setMessage("Bạn có chắc chắn muốn thoát Chương trình ?")
			.setPositiveButton("Có", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					System.exit(0);
				}
			})
			.setNegativeButton("Không", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) { }
			});
		builder.show();
	}

	
	public void chonlainpp() {
		if(info.nppList.size() >0){
		final int k = info.nppList.size();
		final CharSequence[] items = new CharSequence[k];
		for (int i = 0; i < info.nppList.size(); i++) {
			items[i] = info.nppList.get(i).getTen();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Chọn Đối tác/ Chi nhánh:");
		builder.setNegativeButton("Về màn hình chính",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dangXuLy = false;
					}
				});
		builder.setSingleChoiceItems(items, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {	
						info.nppId = info.nppList.get(item).getId();
						info.npp = info.nppList.get(item);	
						info.currentKh = null;
						info.khId = "";
						khId = "";
						tbhId = "";
						
						if (tbhList != null)
							tbhList.clear();
						if (khList != null)
							khList.clear();
						if (tbhArr != null)
							tbhArr.clear();
						if (khArr != null)
							khArr.clear();							
											
						if (tbhAA != null) {
							tbhAA.clear();
							tbhAA.notifyDataSetChanged();
							tuyenbanhangSpinner.setAdapter(tbhAA);
						}
						if (khAA != null) {
							khAA.clear();
							khAA.addAll(khArr);
							autoKH.setAdapter(khAA);
							autoKH.setThreshold(1000);
							autoKH.setText("Đang tải dữ liệu...");
							autoKH.setThreshold(1);
						}
												
						updateMainTitle();
						TaiThongTinKhachHang("");						
					}
				});
		
		builder.show();
		}else {
			dangXuLy = false;
			Model.ThongBao(this, "Lỗi",
					"Không thể lấy thông tin đối tác/ chi nhánh");
		}
	}


	public static CountDownTimer checkViengThamTimer = null;
	Button btn_back;
	EditText btn_ok;
	public void capNhatOnlineOffline() {
	}
	
	// Refreshes the distance to the current customer every 10 seconds
	public void capnhatViengTham() { 
		setThongTinViengTham();
		
		if (checkViengThamTimer == null) {
			checkViengThamTimer = new CountDownTimer(10000, 10000) { 
				public void onTick(long start) {}
				@Override
				public void onFinish() {
					setThongTinViengTham();
					checkViengThamTimer.start();
				}
			};
			checkViengThamTimer.start(); 
		} else {
			checkViengThamTimer.cancel();
			checkViengThamTimer.start();
		}		
	}

	public void stopViengTham() {
		if (checkViengThamTimer != null) {
			checkViengThamTimer.cancel();
		}
	}
	
	public void setThongTinViengTham() {
		distanceKH.setText("Khoảng cách so với khách hàng hiện tại: Không xác định");
		
		if (info.currentKh == null || info.currentKh.lat == 0 || info.currentKh.lon == 0) {
			viewmap.setVisibility(View.GONE);
			return;
		}
		
		LoginActivity.BatCheckGPS(MainActivity.this);
		if (LoginActivity.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && LoginActivity.gpsLocation != null) {
			try {
				Location kh = new Location("gps");
				kh.setLatitude(MainActivity.info.currentKh.lat);
				kh.setLongitude(MainActivity.info.currentKh.lon);
				kh.setAltitude(0);
				Location g = LoginActivity.gpsLocation;
					if (g != null) {
					g.setAltitude(0);
					
					double kc = kh.distanceTo(g);
					
					if (kc > 200)
						distanceKH.setText("Khoảng cách so với khách hàng hiện tại: " + Model.dfInt.format(kc) + "  m");
					else
						distanceKH.setText("Bạn có thể viếng thăm khách hàng hiện tại!");
				
						viewmap.setVisibility(View.VISIBLE);
					}
			} catch (Exception ex) {
				Log.d("MainActivity", "CheckVIengTham :" + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	private static String getAllCatalog() {
		String SOAP_ACTION = "http://tempuri.org/GetAllCatalog";
		String METHOD_NAME = "GetAllCatalog";
		String NAMESPACE = "http://tempuri.org";
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		HttpTransportSE transport = new HttpTransportSE(MainActivity.info.url);
		String resultString = null;
		try {
			transport.call(SOAP_ACTION, envelope);
			SoapPrimitive resultsString = (SoapPrimitive) envelope.getResponse();
			resultString = resultsString.toString();
			Log.d("MainActivity", "getAllCatalog: " + resultString);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return resultString;
	}
	public boolean ishasFile(String filePath){
		File folderFile = new File(filePath);
		File[] lFileList = folderFile.listFiles();
		return lFileList.length > 0;
	}
	public int lenghtFile(String filePath){
		File folderFile = new File(filePath);
		File[] lFileList = folderFile.listFiles();
		return lFileList.length ;
	}
    public CustomListAdapterDialog adapterDialog;
	private void showDialogCaltalog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View convertView = inflater.inflate(R.layout.customdialog, null);
		btn_ok = (EditText) convertView.findViewById(R.id.searchCat);
		btn_back = (Button) convertView.findViewById(R.id.btn_back);
		ListView lv = (ListView) convertView.findViewById(R.id.listviewCat);
		adapterDialog = new CustomListAdapterDialog(MainActivity.this, searchResults, arr_exist_file);
		lv.setAdapter(adapterDialog);
		btn_ok.addTextChangedListener(filterTextWatcher);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Log.d("MainActivity", "onClick: item " + position);
					dialog.dismiss();
					new DownloadFileFromURL().execute(String.valueOf(position));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		dialog.setContentView(convertView);
		dialog.show();
	}

	private String getMimeType(String url) {
		String[] parts = url.split("\\.");
		String extension = parts[parts.length - 1];
		return extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
	}
	
	ArrayList<Catalog> searchResults;
	public List<String> arr_exist_file;

	public void ToaDoKhachHang() {
		if (!checkRunOnline()) return;
		
		if (!daBatGPS()) return;
		
		if (Model.isFromMockProvider()) {
			Model.ThongBao(MainActivity.this, "Thông báo", "Vui lòng không dùng tọa độ ảo!");
			return;
		}
		
		try {
			Location l = null;	
			String split = "";
			if (LoginActivity.gpsLocation != null) { l = LoginActivity.gpsLocation; split="GPS";}
			else if(BackgroundService.mLastLocation != null){ l=BackgroundService.mLastLocation; split=l.getProvider();}
			else if (LoginActivity.networkLocation != null) { l = LoginActivity.networkLocation;}
			
			if (l != null) {
				info.ddkd = new DaiDienKinhDoanh(info.ddkdId,info.khId,Double.toString(l.getLatitude()),Double.toString(l.getLongitude()),split);
				Intent intent = new Intent(MainActivity.this, ToadotuyenKH.class);
				intent.putExtra("info", info);
				intent.putExtra("lat", l.getLatitude());
				intent.putExtra("lon", l.getLongitude());
				startActivity(intent);
				dangXuLy = false;
				return;
			}
			
		} catch (Exception ex) { }		
		
		Model.ThongBao(MainActivity.this, "Thông báo lỗi", "Không thể cập nhật được vị trí hiện tại. \n+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.");
		dangXuLy = false;
	}

	private void ChuongtrinhTb() {
		if(!daChonKhachHang()) return;
		
		if (Model.isFromMockProvider()) {
			Model.ThongBao(MainActivity.this, "Thông báo", "Vui lòng không dùng tọa độ ảo!");
			return;
		}
		
		try {
			Location l = null;	
			String split = "";	
			if (LoginActivity.gpsLocation != null) { l = LoginActivity.gpsLocation; split="GPS";}
			else if(BackgroundService.mLastLocation != null){ l=BackgroundService.mLastLocation; split=l.getProvider();}
			else if (LoginActivity.networkLocation != null) { l = LoginActivity.networkLocation; split="Network";}
			if (l != null) {
				info.ddkd = new DaiDienKinhDoanh(info.ddkdId,info.khId,Double.toString(l.getLatitude()),Double.toString(l.getLongitude()),split);
				CheckViTri(1);
				dangXuLy = false;
				return;
			}			
		} catch (Exception ex) {
			Log.d("MainActivity","ChuongtrinhTb: " + ex.toString());
			Model.ThongBao(MainActivity.this, "Lỗi", ex.toString());
		}
		
		Model.ThongBao(MainActivity.this, "Thông báo lỗi", "Không thể cập nhật được vị trí hiện tại. \n+ Vui lòng kiểm tra lại thiết lập GPS của bạn. \n+ Hoặc bạn có thể thử thay đổi vị trí đang đứng.");
		dangXuLy = false;
	}
	
}
