/*
 * Lets the user pick a customer and edit its name, address, phone, active flag, store type,
 * position and delivery staff. onCreate reads MainInfo from the intent, wires the views, then
 * starts background tasks: action 2 loads the three category lists and action 0 loads the customer
 * list, online or offline depending on runOnline. When the customers arrive, TaoGiaoDien fills the
 * customer spinner, and picking a customer copies its fields into the inputs and category
 * spinners. The update button checks the required choices and starts action 1. On a "1" reply,
 * action 1 writes the edits back into the cached customer and asks MainActivity to reload.
 */
package geso.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.KhachHang;
import geso.model.Model;
import geso.model.NVGN;
import geso.model.Tuyenbanhang;

import java.util.ArrayList;
import java.util.List;

public class CapNhatKhachHangActivity extends Activity
{
	/**
	 * Static widget and data fields are reassigned on every onCreate, so they always refer to the
	 * latest instance of this screen.
	 */
	public static Spinner kh = null;
	public static CheckBox chkHoatDong;
	public static Button btnCapNhatKh;
	public static Button btnThoat;
	EditText txtTen = null;
	EditText txtDiachi = null;
	EditText txtDienthoai = null;
	
	
	
	/**
	 * Passed as the source argument when loading customers; nothing in this class assigns it, so
	 * it stays empty.
	 */
	public static String tbhId ="";
	public static List<KhachHang> khList;
	public static String[]	khArray;
	/**
	 * Index into khList of the selected customer. The update button and the selection handler
	 * treat 0 as no customer chosen, so entry 0 of the list acts as a placeholder.
	 */
	public static int posKh;
    MainInfo info;

    Spinner spinnerLoaiKH,spinnerVTCH,spinnerNVGN;
  
    /**
     * Replaced wholesale by the action 2 task. In every category spinner, index 0 is mapped to
     * "nothing chosen" by the listeners in LoadDataCallback.
     */
    List<KhachHang> loaiCuahangLst=  new ArrayList<KhachHang>();
	List<KhachHang> hangCuahangLst=  new ArrayList<KhachHang>();
	protected List<NVGN> nvgnLst=  new ArrayList<NVGN>();
    /**
     * The selected category entries, null while the spinner sits on position 0. The first two are
     * required for an update; nvgnCurrent is optional.
     */
    KhachHang LoaicuahangCurrent;
	KhachHang HangCuahangCurrent;
	NVGN nvgnCurrent;
	/**
	 * PK_SEQ of the chosen delivery staff, or empty when none is chosen; it is sent with the
	 * update and stored in the cached customer on success.
	 */
	String nvgn = "";

    public static boolean runOnline;
	/**
	 * Filled on the UI thread by the update click and read by the background update. thongbao
	 * receives the server reply, and only "1" counts as success.
	 */
	String thongbao, khId, khTen, khDiaChi, khDienThoai, trangthai;
    Tuyenbanhang[] ListTBH;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {   
    	Log.d("CapNhatKhachHangActivity","onCreate: begin1");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capnhatkhachhang2);


            // A missing bundle or a wrong extra type is only logged and leaves info null; the
            // check below then posts an error through MainActivity.message and closes the screen.
            try {
                Bundle bundle = getIntent().getExtras();
                info = (MainInfo) bundle.getSerializable("info");
                runOnline = info.runOnline;
            }
            catch(Exception e) {
                Log.d("CapNhatKhachHangActivityActivity.onCreate","Exception Message = "+e.getMessage());
            }
            if(info==null)
            {
                MainActivity.message = "Xảy ra lỗi ứng dụng (info = null)!";
                finish();
                return;
            }
        Log.d("CapNhatKhachHangActivity","onCreate: begin2");
        kh = (Spinner) findViewById(R.id.spinner);
        txtTen = (EditText) findViewById(R.id.txtTenkhachhang);
        txtDienthoai = (EditText) findViewById(R.id.txtDtkhachhang);
        txtDiachi = (EditText) findViewById(R.id.txtDckhachhang);
        chkHoatDong = (CheckBox) findViewById(R.id.chkHoatDong);

        spinnerLoaiKH = (Spinner) findViewById(R.id.spinnerLoaiKH);
        spinnerVTCH = (Spinner) findViewById(R.id.spinnerVTCH);
        spinnerNVGN = (Spinner) findViewById(R.id.spinnerNVGN);

        btnCapNhatKh = (Button) findViewById(R.id.btnCapnhatkh);
        btnCapNhatKh.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				// posKh of 0 means the placeholder or nothing is selected, so the user is prompted
				// instead of sending an update.
				if(posKh > 0)
				{
				   thongbao = "";
				   khId = khList.get(posKh).getMaKh();
				   khTen = txtTen.getText().toString().trim();
				   khDiaChi = txtDiachi.getText().toString().trim();
				   khDienThoai = txtDienthoai.getText().toString().trim();
				   // The active flag is sent as the string "1" when checked and "0" otherwise.
				   trangthai = chkHoatDong.isChecked() == true ? "1" :"0";

					// Store type and position must be chosen before sending; a missing delivery
					// staff choice is allowed and is sent as an empty id.
					if (LoaicuahangCurrent == null)
					{
						Model.ThongBao(CapNhatKhachHangActivity.this,
								"Thông báo", "Vui lòng chọn loại khách hàng ");
						return;
					}
					if (HangCuahangCurrent == null)
					{
						Model.ThongBao(CapNhatKhachHangActivity.this,
								"Thông báo", "Vui lòng chọn vị trí khách hàng ");
						return;
					}
					if (nvgnCurrent != null)
						nvgn = nvgnCurrent.PK_SEQ;
					else
						nvgn = "";

					// All values are captured above, before the task starts, because
					// doInBackground reads these fields rather than the widgets.
					CapNhatKhachHang();
				}
				else
				{
					Model.ThongBao(CapNhatKhachHangActivity.this, "Ok", "Vui lòng chọn khách hàng");
				}
			}
	 	});
        Log.d("CapNhatKhachHangActivity","onCreate: begin5");
        btnThoat = (Button) findViewById(R.id.btnCapnhatkhExit);
        btnThoat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
			     finish();				
			}
		});
        // Both loads start here. Each one shows the progress dialog in onPreExecute and closes it
        // in onPostExecute.
        LoadInfo();
        LoadKhachHang();
    }

	private void LoadInfo()
    {
	    new AscTaskKiemTra(2).execute();
    }

	 public void LoadKhachHang()
	 {
	    new AscTaskKiemTra(0).execute();
	 }
	
	/**
	 * Runs on the background thread of action 0; a null or empty result is handled by
	 * onPostExecute, which finishes the screen.
	 */
	private void loadKhachHangAll(String masrc)
	{

        khList = (runOnline)?KhachHang.getKhListAll(info,masrc):KhachHang.getKhListAll_Offline(CapNhatKhachHangActivity.this,info,masrc);
	}

  	/**
  	 * khArray is built parallel to khList, so a spinner position is also the khList index; for
  	 * example, choosing the third name gives position 2 and khList.get(2).
  	 */
  	public void TaoGiaoDien()
  	{
    	khArray  = new String[khList.size()];
    	   for(int i =0; i<khList.size(); i++)
    	   {
    		   
    		   khArray[i] = khList.get(i).getTenKh();
               Log.d("CapNhatKhachHangActivity","onCreate: " + khList.get(i));
    	   }

           Log.d("CapNhatKhachHangActivity","onCreate: begin3 khArray.length = " + khArray.length);
    	   CustomSpinnerAdapter cusAdapt = new CustomSpinnerAdapter(this, khArray);
    	   kh.setAdapter(cusAdapt);
    	   
    	   kh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
    	   {
    		  	@Override
	           	public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
	           	{
	        	    posKh = position; 
	        	    // Position 0 hides the update button; any later position fills the form from
	        	    // that customer.
	        	    if(posKh >= 1)
	        	    {
		        	    KhachHang c = khList.get(posKh);	
		        	    if( c != null) 
		        	    {
			        	    String khValue = "";
				               if(c.getTenKh() != null){
				            	   khValue = c.ten.trim();
				            	   txtTen.setText(khValue);
				               }
				               else{
				            	   txtTen.setText("");
				               }
				               
				               if(c.getDiachi() != null){
				            	   khValue = c.getDiachi().trim();
				            	   txtDiachi.setText(khValue);
				               }
				               else{
				            	   txtDiachi.setText("");
				               }
				               
				               if(c.getSodienthoai() != null){
				            	   khValue = c.getSodienthoai().trim();
				            	   txtDienthoai.setText(khValue);
				               }
				               else{
				            	   txtDienthoai.setText("");
				               }

						   		// Each category spinner is moved to the entry whose id equals the
						   		// customer's stored id. If several entries match, the last one
						   		// wins; if none matches, the spinner keeps its previous selection.
						   		// The match only uses lists already loaded by action 2.
						   		for(int i=0;i<loaiCuahangLst.size();i++)
								{
									if(loaiCuahangLst.get(i).LoaiCuahangId.equals(c.loaikh))
									{
										spinnerLoaiKH.setSelection(i);
									}
								}
								for(int i=0;i<hangCuahangLst.size();i++)
								{
									if(hangCuahangLst.get(i).HangCuahangId.equals(c.vtkh))
									{
										spinnerVTCH.setSelection(i);
									}
								}
								for(int i=0;i<nvgnLst.size();i++)
								{
									if(nvgnLst.get(i).PK_SEQ.equals(c.nvgn))
									{
										spinnerNVGN.setSelection(i);
									}
								}
				               // A status of "1" checks the box; any other number, a null status
				               // or non-numeric text leaves it unchecked.
				               try
				               {
				 				  int hienthai = Integer.parseInt(khList.get(posKh).getTrangThai().trim());
				 				  boolean hoatdong = hienthai == 1 ? true: false;
				 				  chkHoatDong.setChecked(hoatdong);
				               }catch(Exception ex){ chkHoatDong.setChecked(false); }
			     				
				               btnCapNhatKh.setVisibility(View.VISIBLE);
		        	    }
		        	    else
		        	    {
		        	    	String msg = "Không thể lấy thông tin khách hàng đã chọn.";
		        	    	Toast.makeText(CapNhatKhachHangActivity.this,msg, Toast.LENGTH_LONG).show();
		        	    	Log.d("CapNhatKhachHangActivity","kh.onItemSelected: khachhang["+posKh+"] is null");
		        	    	btnCapNhatKh.setVisibility(View.GONE);
		        	    }
	        	    }
	        	    else
	        	    {
	        	    	btnCapNhatKh.setVisibility(View.GONE);
	        	    }
	        	    
	           	}

            	@Override
            	public void onNothingSelected(AdapterView<?> parent){
            		// Resetting posKh to 0 makes a later update click show the "choose a customer"
            		// prompt.
            		posKh= 0;
                }
        	});
    }
  	 
    public void CapNhatKhachHang()
    {
        new AscTaskKiemTra(1).execute();
    }

    /**
     * Called from doInBackground; stores the raw reply in thongbao for onPostExecute to test.
     */
    public void updateKhachHang(String makh, String tenkh,String diachi, String dienthoai, String trangthai,String loaikh,String vtkh,String nvgnId)
    {
        thongbao = KhachHang.updateKhachHang(info,makh, tenkh,diachi, dienthoai, trangthai,loaikh,vtkh,nvgnId);
    }
    
    /**
     * Builds a new black TextView for every call without reusing the convertView. The closed
     * spinner shows centered text with a down-arrow icon; drop-down rows are larger and vertically
     * centered.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
    {

		private final Context context;
		private String[] items;

		public CustomSpinnerAdapter(Context context, String[] items)
		{
			this.items = items;
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return items.length;
		}

		@Override
		public Object getItem(int pos)
		{
			return items[pos];
		}

		@Override
		public long getItemId(int pos)
		{
			return pos;
		}

		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
		{
			TextView tv = new TextView(CapNhatKhachHangActivity.this);
			tv.setPadding(16, 16, 16, 16);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setText(items[position]);
			tv.setTextColor(Color.parseColor("#000000"));
			return tv;
		}

		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt)
		{
			TextView tv = new TextView(CapNhatKhachHangActivity.this);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(16, 16, 16, 16);
			tv.setTextSize(16);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_down, 0);
			tv.setText(items[pos]);
			tv.setTextColor(Color.parseColor("#000000"));
			return tv;
		}
	}
    /**
     * Only the argument "1" builds anything, and action 2 always passes "1". For each list, the
     * names array keeps the list order, so each listener maps a spinner position straight back to
     * the list entry, with position 0 meaning none.
     */
    private void LoadDataCallback(String result)
	{
		if(result.equals("1"))
		{
			String[] items = new String[loaiCuahangLst.size()];
			for (int i = 0; i < loaiCuahangLst.size(); i++)
			{
				items[i] = loaiCuahangLst.get(i).TenloaiCuahang;
			}
			Model.CustomSpinnerAdapter adapter = new Model.CustomSpinnerAdapter(this, items);
			spinnerLoaiKH.setAdapter(adapter);
			spinnerLoaiKH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					if (position == 0)
					{
						LoaicuahangCurrent = null;
					} else
						LoaicuahangCurrent = loaiCuahangLst.get(position);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					LoaicuahangCurrent = null;
				}
			});

			items = new String[hangCuahangLst.size()];
			for (int i = 0; i < hangCuahangLst.size(); i++)
			{
				items[i] = hangCuahangLst.get(i).TenHangCuahang;
			}
			adapter = new Model.CustomSpinnerAdapter(this, items);
			spinnerVTCH.setAdapter(adapter);
			spinnerVTCH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					if (position == 0)
					{
						HangCuahangCurrent = null;
					} else
						HangCuahangCurrent = hangCuahangLst.get(position);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					HangCuahangCurrent = null;
				}
			});

			items = new String[nvgnLst.size()];
			for (int i = 0; i < nvgnLst.size(); i++)
			{
				items[i] = nvgnLst.get(i).TEN;
			}
			adapter = new Model.CustomSpinnerAdapter(this, items);
			spinnerNVGN.setAdapter(adapter);
			spinnerNVGN.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					if (position == 0)
					{
						nvgnCurrent = null;
					} else
						nvgnCurrent = nvgnLst.get(position);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
					nvgnCurrent = null;
				}
			});
		}


	}
/**
 * One task class for three jobs, chosen by action: 0 loads customers, 1 sends the update and 2
 * loads the category lists. The network or database work runs in doInBackground and the UI changes
 * in onPostExecute.
 */
private class AscTaskKiemTra extends AsyncTask<Void, Void, Void> {

        int action = 0;
        public AscTaskKiemTra(int action){
            this.action = action;    // action = 2 -> load danh muc; action = 1 -> update khachhang;  action = 0 -> load khachhang.
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Model.showDialog(CapNhatKhachHangActivity.this,"Xử lý...","Kết nối đến server, vui lòng đợi...", false);
           
        }

        @Override
        protected Void doInBackground(Void... params) {

            switch (action)
            {
                case 0:
                    loadKhachHangAll(tbhId);
                    break;

                case 1:
                    // The two category ids are dereferenced here; the update click has already
                    // returned early when either selection was null.
                    updateKhachHang(khId, khTen,khDiaChi, khDienThoai, trangthai,LoaicuahangCurrent.LoaiCuahangId,HangCuahangCurrent.HangCuahangId,nvgn);
                    break;
                case 2:
                    // A fresh KhachHang fetches the category data from info, and its three lists
                    // replace the fields. The spinners therefore have to be rebuilt by
                    // LoadDataCallback afterwards.
                    KhachHang g = new KhachHang();
                    g.getNewInfo(info);
                    loaiCuahangLst = g.getLoaicuahangLst();
                    hangCuahangLst =g.getHangcuahangLst();
                    nvgnLst =g.getNvgnLst();
                    break;
                default:
                    break;
            }
            return null;
        }
     
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Model.closeDialog();
            switch (action)
            {
                case 0:
                    // A null or empty list leaves nothing to edit, so the screen closes and
                    // MainActivity.message carries the error.
                    if (khList == null || khList.size() <= 0)
                    {
                        MainActivity.message = "Không tải được danh sách khách hàng!";
                        finish();
                    }
                    else
                    {
                        TaoGiaoDien();
                    }
                    break;

                case 1:
                    // On success, the edits are copied into the cached customer at posKh, so
                    // selecting it again shows the new values without reloading the list.
                    // MainActivity.needToReloadKhachHang then tells the caller its own data is
                    // stale.
                    if (thongbao.equals("1"))
                    {
						Model.ThongBao(CapNhatKhachHangActivity.this,
								"Thông Báo","Cập nhật thông tin khách hàng thành công!");

						// The fields are reread from the widgets, not from the captured values, so
						// any text typed while the request ran is what gets cached.
						KhachHang khachhang = khList.get(posKh);
						String khValue = txtTen.getText().toString().trim();
						khachhang.setTenKh(khValue);
						khachhang.ten = khValue;

						khValue = txtDiachi.getText().toString().trim();
						khachhang.setDiachi(khValue);

						khValue = txtDienthoai.getText().toString().trim();
						khachhang.setSodienthoai(khValue);

						khValue = chkHoatDong.isChecked() == true ? "1" :"0";
						khachhang.setTrangThai(khValue);
						khachhang.loaikh = LoaicuahangCurrent.LoaiCuahangId;
						khachhang.vtkh = HangCuahangCurrent.HangCuahangId;
						khachhang.nvgn = nvgn;
						MainActivity.needToReloadKhachHang = true;

                    }
                    else
                    {
                    	Model.ThongBao(CapNhatKhachHangActivity.this,
								"Thông Báo","Không thể cập nhật thông tin khách hàng, vui lòng thử lại sau!");
                    }

                    break;
                case 2:
                    LoadDataCallback("1");
                    break;
            }
        }

    }
}
