/*
 * Shows one notification from the static thongbao field, lets the user read and post replies, and
 * opens its attached file. onCreate fills the title and body, starts loading replies, and marks
 * the notification read when its status is not "1". Reply loading and saving run on plain threads
 * that write shared fields and then post to a Handler, which dismisses the progress dialog and
 * updates views on the UI thread. Marking read and downloading the attachment go through
 * LongOperation, chosen by its action code. The showTraLoi flag switches the screen between the
 * notification body and the reply list, and with it what the refresh button does.
 */
package geso.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import geso.best.pdaichnhannew.R;
import geso.model.Model;
import geso.model.ThongBao;
import geso.model.ThongBaoTraLoi;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;

public class ThongBaoActivity extends RootActivity
{
	public static final int ROW_TEXT_SIZE = 16;
	public static final int ROW_TEXT_SIZE2 = 14;
	TextView textTieuDe;
	TextView textNoiDung;
	ScrollView scrollTraLoi;
	Button btnRefresh;
	LinearLayout layoutTraLoi;
	EditText txtTraLoi;
	Button btnTraLoi;
	Button btnXemTraLoi;
	Button backBtn;
	/**
	 * Must be set by the caller before the activity starts: onCreate and hideTraLoi read its
	 * fields without a null check.
	 */
	public static ThongBao thongbao = null;
	public static List<ThongBaoTraLoi> traloiList = null;
	
	public File savePath = null;
	/**
	 * True while the reply list is visible; the refresh button then reloads replies, otherwise it
	 * downloads the attachment.
	 */
	boolean showTraLoi = false;
	
	/**
	 * Written by the save thread in TraLoi and read by uiLuuServerCallback once the thread has
	 * posted its message.
	 */
	String luuResult = "";
	ProgressDialog progDialog = null;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; the worker thread
	 * must not touch views, so it only posts an empty message here.
	 */
	private Handler uiTaiDanhSachTraLoiCallback = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (progDialog!=null)
				progDialog.dismiss();
			
			VeGiaoDienTraLoi();
		}
	};
	
	private Handler uiLuuServerCallback = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			if (progDialog!=null)
				progDialog.dismiss();
			
			Toast.makeText(ThongBaoActivity.this, luuResult, Toast.LENGTH_LONG).show();
			// On a successful save the input is cleared, the replies are reloaded and the list is
			// shown so the new reply appears.
			if (thongbao.getTraLoiThanhCong())
			{
				txtTraLoi.setText("");
				TaiDanhSachTraLoi();
				showTraLoi();
			}
		}
    };
    

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thongbao);

		// The external storage root is used as the download folder; the path checks below compare
		// downloaded file names against it.
		File path = Environment.getExternalStorageDirectory();
		savePath = new File(path + "");
		savePath.mkdirs();

		this.textTieuDe = (TextView) this.findViewById(R.id.textTieuDe);
		this.textNoiDung = (TextView) this.findViewById(R.id.textNoiDung);
		this.scrollTraLoi = (ScrollView) this.findViewById(R.id.layoutScrollTraLoi);
		this.layoutTraLoi = (LinearLayout) this.findViewById(R.id.layoutTraLoi);
		this.txtTraLoi = (EditText) this.findViewById(R.id.txtTraLoi);
		this.btnTraLoi = (Button) this.findViewById(R.id.btnTraLoi);
		this.btnTraLoi.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				TraLoi();
			}
		});
		this.btnXemTraLoi = (Button) this.findViewById(R.id.btnXemTraLoi);
		this.btnXemTraLoi.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (showTraLoi)
				{
					hideTraLoi();
				}
				else
				{
					showTraLoi();
				}
			}
		});
		this.backBtn = (Button) findViewById(R.id.btnBack);
		this.backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		this.btnRefresh = Model.newButtonWithImage(this,btnRefresh, R.id.btnRefresh, R.drawable.refresh);
		this.btnRefresh.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (showTraLoi)
				{
					TaiDanhSachTraLoi();
				}
				else
				{
					// A file name of "0" is treated like an empty name, so no download starts.
					if (!thongbao.filename.equals("0") && !thongbao.filename.equals("") )
					{
						new LongOperation(2).execute();
					}
				}
			}
		});
		
		// reset runs hideTraLoi, which reads thongbao.filename, so thongbao must already be set at
		// this point.
		this.reset();
		HienThiThongTinThongBao();
		TaiDanhSachTraLoi();
		
		if (!thongbao.getTrangThai().equals("1"))
		{
			// mark the notification as read
			new LongOperation(1).execute();
		}
	}

	public void reset()
	{
		this.resetData();
		this.resetUI();
	}
	
	public void resetUI()
	{
		hideTraLoi();
	}
	public void resetUITraLoi()
	{
		this.layoutTraLoi.removeAllViews();
		this.layoutTraLoi.refreshDrawableState();
	}
	public void resetData()
	{

	}

	public void hideTraLoi()
	{
		scrollTraLoi.setVisibility(View.GONE);
		// The button is hidden when there is no usable file name, e.g. "0", "" or "report" without
		// a dot; "report.pdf" shows the download icon instead.
		if (thongbao.filename.equals("0") || thongbao.filename.equals("") || (thongbao.filename.indexOf(".")<0)  )
			btnRefresh.setVisibility(View.GONE);
		else		
			btnRefresh = Model.setBackgroundBtn(btnRefresh,R.drawable.download) ;
		showTraLoi = false;
		this.btnXemTraLoi.setText("Xem Các Câu Trả Lời");
	}
	public void showTraLoi()
	{
		scrollTraLoi.setVisibility(View.VISIBLE);
		btnRefresh.setVisibility(View.VISIBLE) ;
		btnRefresh = Model.setBackgroundBtn(btnRefresh,R.drawable.refresh) ;
		showTraLoi = true;
		this.btnXemTraLoi.setText("Xem Nội Dung Thông Báo");
	}
	public  void onStart(Bundle savedInstanceState)
	{
	}

	private void HienThiThongTinThongBao()
	{
		if (ThongBaoActivity.thongbao == null)
			return;
		this.textTieuDe.setText(ThongBaoActivity.thongbao.getTieude());
		this.textNoiDung.setText(ThongBaoActivity.thongbao.getNoiDung());
	}

	private void TaiDanhSachTraLoi()
	{
		if (ThongBaoActivity.thongbao == null)
			return;
		// Any earlier dialog is closed first so that two progress dialogs never stack.
		if (progDialog!=null)
			progDialog.dismiss();
		progDialog = ProgressDialog.show(this, "Xử lý...", "Đang tải thông tin trả lời, vui lòng đợi...", true, true);
		
		Thread uiThread = new Thread()
		{
			public void run()
			{
				// info is the field inherited from RootActivity; the fetch runs here so the UI
				// thread is not blocked.
				traloiList = thongbao.getTraLoiList(info);
				uiTaiDanhSachTraLoiCallback.sendEmptyMessage(0);
			}
		};
		uiThread.start();
	}

	private void VeGiaoDienTraLoi()
	{
		// Old rows are removed first, otherwise each reload would append duplicates.
		resetUITraLoi();
		if (traloiList != null && traloiList.size() > 0)
		{
			for (int i = 0; i < traloiList.size(); i++)
			{
				ThongBaoTraLoi travlloi = traloiList.get(i);
				if (travlloi != null)
				{
					// One LayoutParams object is shared by both text views of a reply, giving each
					// a 5-pixel top margin.
					RelativeLayout.LayoutParams L = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					L.setMargins(0, 5, 0, 0);
					TextView textTraLoi = new TextView(this);
					textTraLoi.setLayoutParams(L);
					textTraLoi.setPadding(5, 2, 5, 2);
					textTraLoi.setTextSize(ThongBaoActivity.ROW_TEXT_SIZE);
					textTraLoi.setText(travlloi.getNoiDung());
					textTraLoi.setTextColor(Color.BLACK);
					textTraLoi.setTypeface(Typeface.DEFAULT_BOLD);

					TextView textNguoiTraLoi = new TextView(this);
					textNguoiTraLoi.setLayoutParams(L);
					textNguoiTraLoi.setTextSize(ThongBaoActivity.ROW_TEXT_SIZE2);
					String thoigian = travlloi.getThoiGian();
					// Keeps the first 19 characters, the date-and-time part of an ISO-style
					// timestamp, and replaceAll then swaps every "T" for a space; a string shorter
					// than 19 characters makes substring throw.
					thoigian = thoigian.substring(0, 19);
					thoigian = thoigian.replaceAll("T", " ");
					textNguoiTraLoi.setText("(" + travlloi.getTen() + " - " + thoigian + ")");
					textNguoiTraLoi.setTextColor(Color.BLACK);
					textNguoiTraLoi.setGravity(Gravity.RIGHT);

					this.layoutTraLoi.addView(textTraLoi);
					this.layoutTraLoi.addView(textNguoiTraLoi);
				}

			}
		}
		// Scrolls to the bottom so the last reply in the list is visible.
		scrollTraLoi.fullScroll(ScrollView.FOCUS_DOWN);
		this.layoutTraLoi.refreshDrawableState();
	}

	private void TraLoi()
	{
		// The length check uses the untrimmed text, so input of only spaces passes here and is
		// sent as an empty string after trim.
		if (this.txtTraLoi.getText().toString().length() <= 0)
		{
			this.ThongBao("Không thể lưu", "Bạn chưa nhập câu trả lời!");
			return;
		}
		if (progDialog!=null)
			progDialog.dismiss();
		progDialog = ProgressDialog.show(this, "Xử lý...", "Đang lưu thông tin, vui lòng đợi...", true, true);
		
		Thread uiThread = new Thread()
		{
			public void run()
			{
				luuResult = thongbao.traLoi(info,txtTraLoi.getText().toString().trim());
				uiLuuServerCallback.sendEmptyMessage(0);
			}
		};
		uiThread.start();
	}

	@Override
	public void ThongBao(String ThongBaoTxtTitle,String ThongBaoTxtResult)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setIcon(0).setTitle(ThongBaoTxtTitle).setPositiveButton("OK", null).setMessage(ThongBaoTxtResult).create().show();
	}
	/**
	 * bytes, rs and fileExist carry results from Download_doInBackground to onPostExecute.
	 */
	public byte[] bytes =null;
	public int rs = 0;
	public boolean fileExist = false;
	/**
	 * Action 1 marks the notification read with no dialog; action 2 downloads the attachment with
	 * a dialog and opens it when the result is at least 1.
	 */
	private class LongOperation  extends AsyncTask<String ,Void,Void>
	{
		private int action;
			
		public LongOperation(int action)
		{
			this.action=action;
		}
		
        @Override
        protected void onPreExecute()
        {
         if (action != 1)
          Model.showDialog(ThongBaoActivity.this, "Xử lý...","Vui lòng đợi",false);
        }
		
		protected Void doInBackground(final String... args) {
			if (action == 1)
			{
				thongbao.daDoc(info);
			}
			else if (action == 2)
			{
				rs = Download_doInBackground();
			}
			return null;
		}
		
		protected void onPostExecute(final Void unused) {
			if (action != 1)
				Model.closeDialog();
			if (action == 2)
			{
				// rs is 1 when the file already existed or was saved, and 0 on any failure.
				if (rs >= 1)
				{
					ViewFile();
				} else 				   			
					Model.ThongBao(ThongBaoActivity.this, "ThongBao", "Không thể tải file:"+ thongbao.filename);
			}
		}
	}
	
    public  int Download_doInBackground()
    {
        	try
        	{
        		// The server-given file name is joined to savePath and rejected if it resolves
        		// outside that folder, e.g. a name such as "../x".
        		File target = new File(savePath,thongbao.filename);
        		if (!isInsideSavePath(target))
        		{
        			return 0;
        		}
        		fileExist = target.exists();
        		// A file already on the device is reused as is; the server is only asked when it
        		// is absent.
        		if (!fileExist)	
        		{
        			bytes = thongbao.getFileContentFromServer(info);
        			// An empty array counts as failure; a null result throws and is caught below,
        			// which also returns 0.
        			if (bytes.length <= 0)
        			{
        				return 0;
        			}
        			Model.saveFileToDevice(bytes, savePath, thongbao.filename);
        		}
        		return 1;
        	}catch (Exception e)
        	{ 
        		e.printStackTrace();
        		Log.d("Thongbaoactivity", "Download_doInBackground .error:" + e.getMessage());
        		return 0;
        	}
        	
        
    }
    public  void ViewFile()
    {
    	  try
    	  {
    		  File file = new File( savePath,thongbao.filename);  
    		  // The path check is repeated here because ViewFile builds its own File from the same
    		  // name.
    		  if (file.exists() && isInsideSavePath(file))
    		  {
    		    Uri path = Uri.fromFile(file);  
    		    Intent intent = new Intent(Intent.ACTION_VIEW);  
    		    // The MIME type is guessed from the file extension and may be null when the
    		    // extension is unknown.
    		    intent.setDataAndType(path, URLConnection.guessContentTypeFromName(file.getPath()));  
    		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		    
    		    try
    		    {
    		    	startActivity(intent);
    		    }catch (ActivityNotFoundException e)
    		    {  		    	
    		    	// No installed app can handle this type, so the user is told instead of the
    		    	// activity crashing.
    		    	Toast.makeText(this, "Không thể đọc định dạng file:" +thongbao.filename, Toast.LENGTH_SHORT).show();
    		    }  
    		  }
    		  
    	  }catch (Exception e)
    	  {
    		  Toast.makeText(this, "Không thể đọc định dạng file:" +thongbao.filename, Toast.LENGTH_SHORT).show();
    	  }
    
    }

    private boolean isInsideSavePath(File file) throws IOException
    {
    	String base = savePath.getCanonicalPath();
    	// Appending the separator makes the prefix test match whole folder names, so a base of
    	// "/sdcard" does not accept "/sdcard2/file".
    	if (!base.endsWith(File.separator))
    		base = base + File.separator;
    	// Canonical paths resolve ".." and symbolic links before the comparison.
    	return file.getCanonicalPath().startsWith(base);
    }
}
