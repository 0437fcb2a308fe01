/*
 * Builds one row in the DonTraHangListActivity list for a DontrahangList order. The row is a
 * horizontal wrap with a status icon button, a text column showing id plus customer, address and
 * total, and a right arrow. For statuses "0" to "3", tapping the row loads the order's product
 * lines on a worker thread into the static TraHangTheoSanPhamActivity.dh_spList. A Handler then
 * opens TraHangTheoSanPhamActivity on the UI thread. The delete and update flows use the same
 * worker-thread-then-Handler pattern and share progDialog and result. Build rows on the UI thread,
 * because the Handlers are created at field initialization on the constructing thread.
 */
package geso.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import geso.activity.DonTraHangListActivity;
import geso.activity.TraHangTheoSanPhamActivity;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.DontrahangList;
import geso.model.Model;
import geso.model.SanPhamTra;

public class DonTraHangRow
{
	/**
	 * Pixel sizes; the text column gets whatever width is left after both buttons.
	 */
	private static int REMOVE_BUTTON_SIZE = 100;
	private static int RIGHT_BUTTON_SIZE = 60;
	
	public LinearLayout wrapLayout;
	
	public ImageButton btnRemove;
	
	public LinearLayout mainLayout;
	public TextView txtTen;
	public TextView txtDiaChi;
	public TextView txtSotien;
	
	public ImageButton btnRight;

	/**
	 * Written by the worker thread in XoaDonHang and read by uiDeleteCallback. "1" in element 0
	 * means success; element 1 holds the message.
	 */
	public String[] result;
	
	public DonTraHangListActivity activity;
	public int id;
	public DontrahangList dontrahang;
	
	MainInfo info;
	
	/**
	 * Shared by the delete, update and display flows; each flow's Handler dismisses it.
	 */
	public ProgressDialog progDialog;
	
	public DonTraHangRow(DonTraHangListActivity activity,MainInfo info, int id, DontrahangList dontrahang)
	{		
		this.activity = activity;
		this.info = info;
		this.id = id;
		this.dontrahang = dontrahang;
	
		this.wrapLayout = new LinearLayout(activity);
		
		this.btnRemove = new ImageButton(activity);
		
		this.mainLayout = new LinearLayout(activity);
		this.txtTen = new TextView(activity);
		this.txtDiaChi = new TextView(activity);
		this.txtSotien = new TextView(activity);
		
		this.btnRight = new ImageButton(activity);
		
		// Adding the children in this order places them left to right: icon, text column, arrow.
		this.wrapLayout.addView(this.btnRemove);
		this.wrapLayout.addView(this.mainLayout);
		this.wrapLayout.addView(this.btnRight);
		
		this.mainLayout.addView(this.txtTen);
		this.mainLayout.addView(this.txtDiaChi);
		this.mainLayout.addView(this.txtSotien);
		
		////////////LAYOUT FOR PARENT
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		param.setMargins(5, 0, 5, 5);
		this.wrapLayout.setLayoutParams(param);
		this.wrapLayout.setOrientation(LinearLayout.HORIZONTAL);
		this.wrapLayout.setBackgroundResource(R.drawable.border4);
		this.wrapLayout.setPadding(5,5,5,5);
		this.wrapLayout.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams paramDel = new LinearLayout.LayoutParams(REMOVE_BUTTON_SIZE, REMOVE_BUTTON_SIZE);
		this.btnRemove.setLayoutParams(paramDel);
		this.btnRemove.setImageResource(R.drawable.trash);
		this.btnRemove.setBackgroundColor(Color.TRANSPARENT);
		this.btnRemove.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		// For example, a screenWidth of 720 gives a text column 720 - 100 - 60 = 560 pixels wide.
		LinearLayout.LayoutParams paramMain = new LinearLayout.LayoutParams(activity.screenWidth - REMOVE_BUTTON_SIZE - RIGHT_BUTTON_SIZE, LayoutParams.WRAP_CONTENT);
		this.mainLayout.setLayoutParams(paramMain);
		this.mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams paramRight = new LinearLayout.LayoutParams(RIGHT_BUTTON_SIZE, LayoutParams.FILL_PARENT);
		this.btnRight.setLayoutParams(paramRight);
		this.btnRight.setImageResource(R.drawable.right);
		this.btnRight.setBackgroundColor(Color.TRANSPARENT);
		this.btnRight.setScaleType(ImageView.ScaleType.FIT_XY);
		
		////////////LAYOUT FOR MAIN
		LinearLayout.LayoutParams parTen = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.txtTen.setLayoutParams(parTen);
		this.txtTen.setTextColor(Color.BLACK);
		this.txtTen.setTypeface(null, Typeface.BOLD);
		this.txtTen.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout.LayoutParams paraDiaChi = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.txtDiaChi.setLayoutParams(paraDiaChi);
		this.txtDiaChi.setTextColor(Color.BLACK);
		this.txtDiaChi.setTypeface(null, Typeface.BOLD);
		this.txtDiaChi.setBackgroundColor(Color.TRANSPARENT);
		
		LinearLayout.LayoutParams paraSotien = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		this.txtSotien.setLayoutParams(paraSotien);
		this.txtSotien.setTextColor(Color.parseColor("#AA0000"));
		this.txtSotien.setTypeface(null, Typeface.BOLD);
		this.txtSotien.setBackgroundColor(Color.TRANSPARENT);
		
		
		this.txtTen.setText(dontrahang.getId() + " - " + dontrahang.getKhachhang());
		this.txtDiaChi.setText(dontrahang.getDiaChi());
		// Tonggiatri must be a numeric string. parseDouble throws otherwise, and the constructor
		// does not finish.
		this.txtSotien.setText(Model.dfInt.format(Double.parseDouble(dontrahang.getTonggiatri())) + " đ");
		
		View.OnClickListener editListener = new View.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{				
				UpdateDonHang();
			}
    	};
    	
    	View.OnClickListener DispEdListener = new View.OnClickListener(){
			@Override
			public void onClick(View arg0) 
			{				
				DisplayDonHang();
			}
    	};
    	
    	// A null status is treated as empty. Any status other than "0" to "3" leaves the row with
    	// no click listener and the trash icon.
    	String status = (dontrahang.getTrangthai() == null) ? "" : dontrahang.getTrangthai().trim();
		
		if(status.equals("0"))
		{
			// For status "0", the icon button gets an empty listener, so tapping it does nothing.
			this.btnRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
	    	});
			this.btnRemove.setImageResource(R.drawable.key);
			this.wrapLayout.setOnClickListener(DispEdListener);
		}
		else if(status.equals("1"))
		{
			this.wrapLayout.setOnClickListener(DispEdListener);
			this.btnRemove.setImageResource(R.drawable.key);
		}
		else if(status.equals("2"))
		{
			this.wrapLayout.setOnClickListener(DispEdListener);
			this.btnRemove.setImageResource(R.drawable.deleted);
		}
		else if(status.equals("3"))
		{
			this.wrapLayout.setOnClickListener(DispEdListener);
			this.btnRemove.setImageResource(R.drawable.xuatkho);
		}
		
	}
	
	/**
	 * Exceptions are swallowed, so for example adding a row that already has a parent fails
	 * silently.
	 */
	public void attachTo(LinearLayout layout)
	{
		try { layout.addView(wrapLayout); }
		catch(Exception ex) { }
	}
	
	private void DeleteDonHang()
	{
		 
		 // Deletion starts only from the positive button; the negative button just cancels the
		 // dialog.
		 AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 builder.setTitle("Thông Báo");
		 builder.setMessage("Bạn có chắc chắn muốn hủy đơn hàng không?");
		 builder.setPositiveButton("Có", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   _DeleteDonHang();
		           }
		         })
		         .setNegativeButton("Không", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		         });
		 builder.show();	
	}
	
	private void _DeleteDonHang() 
	{
		// Any earlier progress dialog is cancelled before a new one is shown. The new one is
		// indeterminate and cancelable.
		if(progDialog != null) progDialog.cancel();
		progDialog = ProgressDialog.show(activity, "Xử lý...", "Đang hủy đơn hàng, vui lòng đợi...", true,true);
		Thread thread = new Thread(){
			public void run(){
				 // sendEmptyMessage posts to the Handler's thread, so the result is handled on the
				 // UI thread after the worker finishes.
				 XoaDonHang(); uiDeleteCallback.sendEmptyMessage(0);        	
		    }
		 };
		 thread.start();
	} 
		 
	private void XoaDonHang()
	{
		// runOnline picks the server call or the offline variant, which is given the activity.
		if(this.activity.runOnline)  {result = dontrahang.HuyDonTraHang(info);}
		else {result = dontrahang.HuyDonTraHang_Offline(activity,info);}
	}
	
	private Handler uiDeleteCallback = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	if(progDialog != null) progDialog.dismiss();
			// A null result or one with fewer than 2 elements gives a generic error. A first
			// element other than "1" shows element 1 as the message. Otherwise the list is
			// reloaded.
			if(result == null || result.length < 2) 
			{ 
				ThongBao("Lỗi", "Xảy ra lỗi khi hủy đơn hàng!"); 
			}
	    	else if(!result[0].equals("1"))
	    	{ 
	    		ThongBao("Lỗi", result[1]); 
	    	}
	    	else activity.LoadDonHangList();
	    }
	 };
	 
	 private void UpdateDonHang()
	 {		 
		progDialog = ProgressDialog.show(activity, "Xử lý...", "Đang tải thông tin đơn hàng, vui lòng đợi...", true,true);
		InitThongTinDonHang(); 
	 }
	
	private void InitThongTinDonHang() 
	{
	   Thread thread = new Thread(){
		   public void run(){	   
			    initDonHang(); uiInit_DhCallback.sendEmptyMessage(0);        	
		    }
		};
		thread.start();
	} 
	
	private void initDonHang()
	{
		if(this.activity.runOnline) 
		{ 
			// Fills the static list that the callback checks and that TraHangTheoSanPhamActivity
			// reads after it starts.
			TraHangTheoSanPhamActivity.dh_spList = SanPhamTra.initSanpham2(info, dontrahang); 
		}
		else
			TraHangTheoSanPhamActivity.dh_spList = SanPhamTra.initSanpham2_Offline(this.activity, info, dontrahang);
	}

	private Handler uiInit_DhCallback = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {    
	    	if(progDialog != null) progDialog.dismiss();
	    	// The screen opens only when at least one product line was loaded; an empty list shows
	    	// a retry message.
	    	if(TraHangTheoSanPhamActivity.dh_spList.size() > 0)
	    	{
	    		Log.d("DonHangRow.uiInit_DhCallback", "dh tra = " + dontrahang);
	    		Intent intent = new Intent(activity, TraHangTheoSanPhamActivity.class);
			    intent.putExtra("info", info);
			    intent.putExtra("khId",dontrahang.getKhId());
			    // Action "2" opens the screen from the update flow; the display flow sends "1".
			    intent.putExtra("action", "2");
			   	intent.putExtra("SoDonHang", dontrahang.getId());
			   	intent.putExtra("ngaynhap", dontrahang.getNgayDonHang());
			   	// The static mode flag is copied so the opened screen uses the same online or
			   	// offline source as this list.
			   	TraHangTheoSanPhamActivity.runOnline= activity.runOnline;
	    	    activity.startActivity(intent);
	    	}
	    	else
	    	{
	    		ThongBao("Thông Báo","Không thể tạo khởi tạo thông tin đơn hàng.\nVui lòng thử lại sau!");
	    	}
	    }
	 };
	 
	 private void DisplayDonHang()
	 {		 
		progDialog = ProgressDialog.show(activity, "Xử lý...", "Đang tải thông tin đơn hàng, vui lòng đợi...", true,true);
		InitThongTinDonHangDisplay();
	    }
	
	private void InitThongTinDonHangDisplay() 
	{
	   Thread thread = new Thread(){
		   public void run(){	   
			    initDonHangDisplay(); uiInit_Dh_DisplayCallback.sendEmptyMessage(0);        	
		    }
		};
		thread.start();
	} 
	
	private void initDonHangDisplay()
	{
		// Same loading as initDonHang; only the Handler that follows, and the action it sends,
		// differ.
		if(this.activity.runOnline) { TraHangTheoSanPhamActivity.dh_spList = SanPhamTra.initSanpham2(info, dontrahang); }
		else
			TraHangTheoSanPhamActivity.dh_spList = SanPhamTra.initSanpham2_Offline(this.activity, info, dontrahang);
	}
	
	
	private Handler uiInit_Dh_DisplayCallback = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {    
	    	if(progDialog != null) progDialog.dismiss();
	    	if(TraHangTheoSanPhamActivity.dh_spList.size() > 0)
	    	{
	    		Log.d("DonHangRow.uiInit_Dh_DisplayCallback", "dh = " + dontrahang);
	    		Intent intent = new Intent(activity, TraHangTheoSanPhamActivity.class);
			    intent.putExtra("info", info);
			    intent.putExtra("khId",dontrahang.getKhId());
			    // Action "1" marks the display flow.
			    intent.putExtra("action", "1");
			   	intent.putExtra("SoDonHang", dontrahang.getId());
			   	intent.putExtra("ngaynhap", dontrahang.getNgayDonHang());
			   	TraHangTheoSanPhamActivity.runOnline= activity.runOnline;
	    	    activity.startActivity(intent);
	    	}
	    	else
	    	{
	    		ThongBao("Thông Báo","Không thể tạo khởi tạo thông tin đơn hàng.\nVui lòng thử lại sau.");
	    	}
	    }
	 };
	 
	/**
	 * Reverses a dash-separated value with exactly three parts, so yyyy-MM-dd becomes dd-MM-yyyy.
	 * Any other number of parts is returned unchanged.
	 */
	public static String getVNDate(String date)
	{
		String[] values = date.split("-");
		if(values.length == 3) date = values[2] + "-" + values[1] + "-" + values[0];
   	
		return date;
	}
	 
	 /**
	  * Shows a simple alert. The OK button has no listener, so it just closes the alert.
	  */
	 public void ThongBao(String header, String message)
	 {
		 AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		 builder.setIcon(0);
		 builder.setTitle(header);
		 builder.setPositiveButton("OK", null);
		 builder.setMessage(message);
		 builder.create().show();
	 }
	
}
