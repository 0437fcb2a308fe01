/*
 * Shows the current stock list for the distributor and staff IDs carried in the `MainInfo` intent
 * extra, as an HTML table in a WebView. `onCreate` reads `info` and then calls `LoadData`, which
 * sends `nppId`, `ddkdId` and `type` to the `getTonkhoPDA` call through `MyAsyncTask`. The
 * callback parses the JSON array into `spList` and then calls `TaoGiaodienTonkho`. That method
 * builds table rows, inserts them into the `TonHienTaiPda.htm` asset template and loads the page.
 */
package geso.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import org.json.JSONArray;
import geso.model.Model;
import geso.model.SanPham;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NhapTonKhoActivity extends Activity {
	private MainInfo info = null;
	private boolean runOnline;
	ProgressDialog progDialog = null;
	WebView webview;  
	List<SanPham> spList = new ArrayList<SanPham>();
	private static final String TAG = "NhapTonKhoActivity";
	public Button backBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ton_hien_tai_pda);
		 //Lay du lieu from intent
        try {
        	// If the extras or the `info` key are missing, an exception is caught here and `info`
        	// stays null, which the next check handles.
        	info = (MainInfo)this.getIntent().getExtras().getSerializable("info");
        	runOnline = info.runOnline;
        } catch (Exception ex) {
        	Log.d("DonHangListActivity.","Exception Message = "+ex.getMessage());
        }
        // Without `info` there are no IDs to query, so the screen closes before `LoadData` runs,
        // leaving a message in `MainActivity.message`.
        if(info == null) {
        	MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
        	this.finish();
        	return;
        }
        
        webview = (WebView)this.findViewById(R.id.webView1);

        backBtn = (Button) this.findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new ButtonClick());
		
		LoadData();
	}
	/**
	 * Parameters go into a `LinkedHashMap`, so they keep the order they are put in; the result
	 * arrives later in `getData` with the response text and a success flag.
	 */
	public void LoadData()
	{
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("nppId", info.nppId);
		data.put("ddkdId", info.ddkdId);
		data.put("type", info.Sudungkho);
		Log.d(TAG, "nppId "+info.nppId +" ddkdId "+info.ddkdId +"  type "+info.Sudungkho);
		MyAsyncTask lichthongbaoTask = new MyAsyncTask(info,data, "getTonkhoPDA",true, this);

		lichthongbaoTask.setOnResultsListener(new GetResponse() {

			public void getData(String response, boolean status) {
				Log.d("Response", "----------" + response);
				String rsp = response;
				// Nothing is parsed or redrawn when `status` is false; a malformed array or a
				// missing key throws, the exception is swallowed, and the table keeps its previous
				// content.
				if (status)
					try {
						JSONArray array = new JSONArray(rsp);
						
						// A fresh list replaces the old one, so a repeated load does not append
						// duplicate rows.
						spList = new ArrayList<SanPham>();
						for (int i = 0; i < array.length(); i++) {
							SanPham entry = new SanPham();

							// Each element must have the keys `MASP`, `TEN`, `TONHT` and `TONTT`;
							// `getString` throws on any missing key, which abandons the rest of
							// the loop.
							entry.setMasp(array.getJSONObject(i).getString("MASP"));
							entry.setTensp(array.getJSONObject(i).getString("TEN"));
							entry.setTon(array.getJSONObject(i).getString("TONHT"));
							entry.tontamtinh=array.getJSONObject(i).getString("TONTT");
							spList.add(entry);
						}
						// Rendering happens only after every element has been added, so the table
						// never shows a partial list.
						TaoGiaodienTonkho();
					} catch (Exception ex) {
					}

			}

		});
		lichthongbaoTask.execute();	
	}
	protected void TaoGiaodienTonkho()
	{
		try
		{
			// `header` starts as the header row and then grows with one row per product. Code and
			// name are HTML-encoded, so a name such as `A&B` cannot break the markup. Both
			// quantities are parsed and formatted with `Model.dfInt`.
			String header = "<tr> <th  width=\"20%\">Mã</th> <th width=\"50%\">Sản phẩm</th> <th width=\"15%\">Tồn Hiện Tại</th> <th width=\"15%\">Tồn Tạm Tính</th></tr>";
			for(int i = 0; i < this.spList.size(); i++)
				{
					SanPham obj = this.spList.get(i);
					header += "<tr>" +
							  "<td>" + TextUtils.htmlEncode(String.valueOf(obj.getMasp())) + "</td>" +
							  "<td style = \"text-align:left; padding-left: 5px;\">" + TextUtils.htmlEncode(String.valueOf(obj.getTensp())) + "</td>" +
							  "<td>" + Model.dfInt.format(Model.parseDouble(obj.getTon()))+ "</td>" +
							  "<td>" + Model.dfInt.format(Model.parseDouble(obj.tontamtinh)) + "</td>" +
						"</tr>";
				}
			// The template must contain the placeholder `____CONTENT____`; `replace` swaps every
			// occurrence of it for the built rows.
			String tableLayout = this.getFileContent("TonHienTaiPda.htm");
			tableLayout = tableLayout.replace("____CONTENT____", header);
			
			
			WebSettings settings = webview.getSettings();  
			settings.setJavaScriptEnabled(true);  
			settings.setSupportZoom(true); 
			
			// The page is declared as UTF-8 so the Vietnamese headers display correctly; the base
			// URL is null.
			webview.loadDataWithBaseURL(null, tableLayout, "text/html", "utf-8", null); 

		}
		catch(Exception ex)
		{	
			ex.printStackTrace();			
			Log.d("BaoCaoLoTrinhActivity.","Exception Message = "+ex.getMessage());
		}	
	}
	/**
	 * Reads a whole asset with a single `read` into a buffer sized by `available()`, then decodes
	 * it with the platform default charset.
	 */
	public String getFileContent(String file) throws IOException 
	{
			AssetManager am = this.getAssets();
		    InputStream inputStream = am.open(file);

		    byte[] buffer = new byte[inputStream.available()];          
		    inputStream.read(buffer);
		   
		    inputStream.close();
        return new String(buffer);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ton_hien_tai_pda, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed without doing anything; every other item goes to the
		// default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	// Xu ly cac nut bam
    class ButtonClick implements android.view.View.OnClickListener
    {
        /**
         * The listener is shared by reference, so it compares the clicked view with `backBtn` and
         * only that button closes the screen.
         */
        public void onClick(View v) {
    		if(v == backBtn)
    		{
    			finish();
    		}
    		
        } 

    }
   
}
