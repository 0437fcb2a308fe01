/*
 * Shows a full-screen dialog for creating or editing one payment collection record, held in the
 * shared Thutien object tt. The constructor builds the widgets and branches on tt.khId: a blank id
 * shows the customer picker, otherwise the record's details are shown and its outstanding invoices
 * are loaded. Picking a customer writes tt.khId and triggers the same invoice load. Saving copies
 * the amount and reason into tt on the UI thread, then posts it in the background. Each server
 * call runs through ttAsyncTask, which hands its result array to vehoadon after a load or to
 * xulysauluu after a save.
 */
package geso.view;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import geso.activity.ThuTienListActivity;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.CustomKeyboard;
import geso.model.FilterWithSpaceAdapter;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.Thutien;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThuTienDialog {
	MainInfo info;
	Dialog dialog;
	ThuTienListActivity activity;
	CustomKeyboard mCustomKeyboard;
	Button backBtn;
	Button saveBtn;
	TextView tvTongtien;
	TextView thutienInfo;
	EditText edSotien;
	EditText edLydo;
	RelativeLayout layoutkhachhanglist;

	Thutien tt;
	ArrayAdapter<String> hoadonAA;
	ListView listhoadon;
	List<String> hoadonArr;

	List<KhachHang> khList = null;
	AutoCompleteTextView autoKH = null;
	Button btnremovekh = null;
	public List<String> myListKH = new ArrayList<String>();
	/**
	 * kh is kept as khList, and its order defines the picker: entry 0 is the neutral choice, and
	 * the picker reads its first item, so the list must not be empty.
	 */
	public ThuTienDialog(ThuTienListActivity activity, MainInfo info, Thutien tt, final
	List<KhachHang> kh)
	{
		this.info=info;
		this.activity=activity;
		this.tt=tt;
		this.hoadonAA=null;
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.thutien);
		this.khList = kh;
		
		// Copies the window attributes so only the size changes, stretching the dialog to fill the
		// screen.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	    params.copyFrom(dialog.getWindow().getAttributes());
	    params.width = WindowManager.LayoutParams.FILL_PARENT;
	    params.height = WindowManager.LayoutParams.FILL_PARENT;
	    dialog.getWindow().setAttributes(params);
	    
	    mCustomKeyboard= new CustomKeyboard( dialog , R.id.keyboardview, R.xml.hexkbd);
	    
	    backBtn = (Button)dialog.findViewById(R.id.btnBack);
	    backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Going back reloads the activity's list, so any changes made while the dialog was
				// open are shown.
				ThuTienDialog.this.activity.LoadThutienList();
			}
		});
	    saveBtn = (Button)dialog.findViewById(R.id.btnSave);
	    saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saving needs a chosen customer; a blank or whitespace-only tt.khId stops here,
				// before any task starts.
				if(ThuTienDialog.this.tt.khId.trim().length()<=0)
				{
					Model.ThongBao(dialog.getContext(), "Thông báo", "Vui lòng chọn Khách hàng");
				}else{
					new ttAsyncTask(1).execute(new String[0]);
				}
			}
		});
	    tvTongtien = (TextView) dialog.findViewById(R.id.tvTongtien);
	    
	    edLydo = (EditText) dialog.findViewById(R.id.txtLydo);
	    edSotien = (EditText) dialog.findViewById(R.id.txtThutien);
	    // Registering makes the custom keyboard, not the system one, drive the amount field.
	    mCustomKeyboard.registerEditText(edSotien);
	    edSotien.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) { 
					mCustomKeyboard.showCustomKeyboard( v ); }
				else { 
					mCustomKeyboard.hideCustomKeyboard(); }
				
				// On focus the thousands separators are stripped so the custom keyboard edits raw
				// digits; on blur the text is reformatted with dfInt. A non-numeric entry is left
				// as typed.
				if(edSotien.getText().toString().trim().length()>0){
					if(hasFocus){
						edSotien.setText(edSotien.getText().toString().replace(",", ""));
						edSotien.setSelection(edSotien.getText().toString().length());
					}else{
						try {
							double tien = Double.parseDouble(edSotien.getText().toString().replace(",", ""));
							edSotien.setText(Model.dfInt.format(tien));
						} catch (NumberFormatException e) {}
					}
				}
			}
	    });
	    
	    layoutkhachhanglist  = (RelativeLayout) dialog.findViewById(R.id.layoutkhachhanglist);
	    thutienInfo = (TextView)dialog.findViewById(R.id.thutienInfo);
	    
		// A blank khId means a new record, so the picker is shown; otherwise the customer is fixed
		// and only its summary is shown.
		if(this.tt.khId.trim().length()<=0)
		{
			layoutkhachhanglist.setVisibility(View.VISIBLE);
			  thutienInfo.setVisibility(View.GONE);
		}
		else{
			layoutkhachhanglist.setVisibility(View.GONE);
			 thutienInfo.setVisibility(View.VISIBLE);
			 String khachhang = "";
			 	// If several customers match, the last one's name is used; if none match, the line
			 	// starts with no "KH:" part.
			 	for(int i=0;i<kh.size();i++)
			 	{
			 		if(kh.get(i).getMaKh().equals(this.tt.khId))
			 			khachhang = "KH:"+ kh.get(i).getTenKh();
			 	}
			    String s = khachhang +"\n Đơn thu tiền :" + this.tt.thutienId;
				thutienInfo.setText(s);
				edSotien.setText(Model.dfInt.format(this.tt.sotienthu));
				edLydo.setText(this.tt.lydo);
				// For an existing record, its invoices are fetched at once with action 0.
				new ttAsyncTask(0).execute(new String[0]);
		}
		// Runs on both paths, so the picker always starts at the first customer even while it is
		// hidden.
		vechonkhachhang();
		
	    
	}
	/**
	 * Builds the customer picker from khList and keeps myListKH index-aligned with it, so a chosen
	 * label maps back to its KhachHang.
	 */
	public void vechonkhachhang()
    {
		//CHỌN KHÁCH HÀNG
		 // click remove khachhang
	    	btnremovekh = (Button)dialog.findViewById(R.id.btnremovekh);
	    	btnremovekh = Model.setBackgroundBtn(btnremovekh, R.drawable.remove);
	    	btnremovekh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			// Leaves a single space, which meets the threshold of 1, with the cursor after it so
			// typing can filter again at once.
			autoKH.setText("");
			autoKH.requestFocus();
			autoKH.setText(" ");
			autoKH.setSelection(autoKH.getText().length());
			
			}
		});
	    	autoKH = (AutoCompleteTextView)dialog.findViewById(R.id.autoKH);
	    	autoKH.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int position, long arg3) {
					String ma = (String)parent.getItemAtPosition(position);
					// indexOf matches the first equal label. Text that is not in the list falls
					// back to index 0, the neutral entry.
					int key_id = myListKH.indexOf(ma);
					if(key_id < 0)
						key_id = 0; 
					tt.khId = khList.get(key_id).getMaKh();
					// Index 0 loads nothing and empties any invoice list already shown. listhoadon
					// stays null until the first load, which is why it is checked.
					if(key_id>0){
						// load hoa don cong no
						new ttAsyncTask(0).execute(new String[0]);
					}else{
						//clear lai hoa don cong no
						if(listhoadon!=null){
							tvTongtien.setText("");
							hoadonArr.clear();
							hoadonAA.notifyDataSetChanged();
							listhoadon.setAdapter(hoadonAA);
						}
					}
				}
			});
	    	 String[] listKH = new String[khList.size()];
	         Log.d("vvvvvvv","dddddddd");
	         for(int i=0;i<khList.size();i++)
	         {
	        	 KhachHang obj = khList.get(i);
	        	 // Only entry 0 keeps the plain name. For example, name "Lan", empty phone, code
	        	 // "KH01" and davt "0" give " Lan --   -- KH01"; any other davt gives the " (*)"
	        	 // prefix.
	        	 if(i>0)
	        	 {
	        		 if( obj.davt.equals("0") )
	        			 listKH[i] =" " + obj.getTenKh() + " -- " + (obj.getSodienthoai().equals("")?" ":obj.getSodienthoai()) + " -- " + obj.getMaKh();
	        		 else
	        			 listKH[i] =" (*)" + obj.getTenKh() + " -- " + (obj.getSodienthoai().equals("")?" ":obj.getSodienthoai()) + " -- " + obj.getMaKh();
	        	 }else
	        	 listKH[i]= obj.getTenKh();
	         }
	 		myListKH = new ArrayList<String>();
	 		Collections.addAll(myListKH, listKH);
	    	FilterWithSpaceAdapter<String> adapterKH = new FilterWithSpaceAdapter<String>(dialog.getContext(),R.layout.option_dropdown,listKH);   
	        autoKH.setTextSize(16);
	        autoKH.setAdapter(adapterKH);
	        // Prefilling with setText would otherwise filter and open the dropdown, so it is
	        // blocked until the threshold returns to 1.
	        autoKH.setThreshold(100000);// stop displaying the dropdown
	         autoKH.setText(myListKH.get(0));
	         autoKH.setSelection(autoKH.getText().length());
	         autoKH.setThreshold(1);// start displaying the dropdown
    }
	/**
	 * Reuses the one Dialog built in the constructor, so fields keep their current values.
	 */
	public void showTT()
	{
		if(dialog!=null)
			dialog.dismiss();
		dialog.show();
	}
	/**
	 * rs[0] is a '#'-separated invoice string and rs[1] the amount due. For example, "HD1#HD2"
	 * gives two rows.
	 */
	public void vehoadon(String[] rs)
	{
		String chuoiHoadon = rs[0];
		String sotiencantra = rs[1];
		tvTongtien.setText("Tiền cần thu:" + sotiencantra );
		// An empty invoice string clears any earlier list and the total, then tells the user there
		// is nothing to collect.
		if(chuoiHoadon.trim().length()<=0){
			if(listhoadon!=null){
				tvTongtien.setText("");
				hoadonArr.clear();
				hoadonAA.notifyDataSetChanged();
				listhoadon.setAdapter(hoadonAA);
			}
			Model.ThongBao(dialog.getContext(), "Thông báo", "Không có hóa đơn cần thu tiền");
		}else{
			
		// The adapter keeps the list it was made with, so later calls refill that same list.
		if (hoadonArr == null)
			hoadonArr = new ArrayList<String>();
		else
			hoadonArr.clear();
			String[] hoadon = chuoiHoadon.split("#");
			Collections.addAll(hoadonArr, hoadon);
			
			// The adapter and ListView are created on the first non-empty load only. Later loads
			// refill hoadonArr and refresh it.
			if(hoadonAA==null){
			hoadonAA = new ArrayAdapter<String>(
					dialog.getContext(), android.R.layout.simple_list_item_1,android.R.id.text1, hoadonArr);
			listhoadon = (ListView)dialog.findViewById(R.id.listhoadon);
			listhoadon.setAdapter(hoadonAA);
			listhoadon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	              public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	             	 
	             
	              }});
			}else{
				hoadonAA.notifyDataSetChanged();
				listhoadon.setAdapter(hoadonAA);
			}
		}
	}
	/**
	 * rs[0] is the status and rs[1] the message. Only "1" counts as success, which closes the
	 * dialog and shows the message on the activity. Any other status keeps the dialog open with an
	 * error.
	 */
	public void xulysauluu(String[] rs)
	{
		String status=rs[0];
		String msg=rs[1];
		String thutienId=rs[2];
		if(status.equals("1")){
			dialog.dismiss();
			Model.ThongBao(activity, "Thông báo", msg );
			activity.LoadThutienList();
		}
		else{
			Model.ThongBao(dialog.getContext(), "Lỗi...", msg);
		}
	}
	/**
	 * Runs one server call: action 0 fetches the invoices owed for tt, and action 1 saves tt. A
	 * progress dialog covers the call.
	 */
	private class ttAsyncTask extends AsyncTask<String, Void, Void> {
		int action = 0;
		String[] rs = null;
		public ttAsyncTask(int i)
		{
			action = i;
		}
		@Override
		protected void onPreExecute()
		{
			// Reads the fields on the UI thread before the background step. "1,500,000" becomes
			// 1500000.0, and text that cannot be parsed saves as 0.
			if(action==1)
			{
			   double sotien = 0;
			   try {
				   sotien = Double.parseDouble(edSotien.getText().toString().replace(",", ""));   
			   }catch (Exception e) {}
			    String lydo = edLydo.getText().toString();
			    
			    tt.sotienthu = sotien;
			    tt.lydo = lydo;
			    
			}
			Model.showDialog(dialog.getContext(), "Đang xử lý", "Vui lòng chờ.....",false);
		}
		@Override
		protected Void doInBackground(String... params) {
			if(action==0){
				rs = Thutien.ThuTien_GetCongNo(info, tt.khId, tt.thutienId);
			}
			else if(action==1){
				// The amount is sent as Java's double text, so 1500000.0 becomes "1500000.0".
				rs = Thutien.ThuTien_Luu(info, tt.khId, tt.sotienthu + "", tt.lydo, tt.thutienId);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			Model.closeDialog();
			// A null result closes the progress dialog and does nothing else.
			if(rs!=null)
			{
				if(action==0)
				{
					vehoadon(rs);
				}
				if(action==1)
					xulysauluu(rs);
			}
		}
	}
}
