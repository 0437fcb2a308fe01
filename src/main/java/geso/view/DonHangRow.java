/*
 * Builds one tappable row for an order list screen and runs the actions reached from that row. A
 * constructor lays out a horizontal card with a left action button, a vertical text block and a
 * right arrow. It fills the text from a DonhangList and picks click handlers by the trimmed status
 * code. Editing and viewing both show a progress dialog, then load products, promotions and
 * accumulation programs on a worker thread into static fields of NhapDonHangActivity; a Handler on
 * the creating thread then opens that screen. Cancelling goes through a note panel on
 * DonHangListActivity, a confirmation dialog, a worker-thread call, and a Handler that reads the
 * shared result array.
 */
package geso.view;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import geso.activity.DonHangListActivity;
import geso.activity.DonTraHangListActivity;
import geso.activity.NhapDonHangActivity;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.DonhangList;
import geso.model.KhuyenMai;
import geso.model.Model;
import geso.model.SanPham;
import geso.model.TichLuy;

/**
 * Not a View itself: callers add its root card through attachTo, and the instance lives on as the
 * owner of the listeners and handlers that act on its order.
 */
public class DonHangRow
{
	public LinearLayout wrapLayout;
	public ImageButton btnRemove;
	public LinearLayout mainLayout;
	public TextView txtTen;
	public TextView txtDiaChi;
	public TextView txtSotien;
	public TextView txtGhiChu;
	public ImageButton btnRight;
	
	MainInfo info;
	public int id;
	public DonhangList donhang;
		
	/**
	 * Exactly one of activity and activity2 is set, depending on which constructor built the row,
	 * while every action method below goes through activity.
	 */
	public DonHangListActivity activity;
	public DonTraHangListActivity activity2;
		
	/**
	 * Button widths in pixels. Both are subtracted from the screen width to size the text block,
	 * so changing either one also changes the middle width.
	 */
	private static int REMOVE_BUTTON_SIZE = 70;
	private static int RIGHT_BUTTON_SIZE = 70;
	
	// PROGRESS DIALOG
	public ProgressDialog progDialog;
	/**
	 * Written by the cancel worker thread and read by uiDeleteCallback once its message arrives.
	 * Element 0 is read as a status code and element 1 as a message.
	 */
	public String[] result;
	
	/**
	 * Row for the sales-order list: four text lines, with the status label appended to the amount
	 * line.
	 */
	public DonHangRow(DonHangListActivity activity, MainInfo info, int id, DonhangList dh)
	{
		this.activity = activity;
		this.info = info;
		this.id= id;
		this.donhang = dh;
		wrapLayout = new LinearLayout(activity);
		btnRemove = new ImageButton(activity);
		mainLayout = new LinearLayout(activity);
		txtTen = new TextView(activity);
		txtDiaChi = new TextView(activity);
		txtSotien = new TextView(activity);
		txtGhiChu = new TextView(activity);
		btnRight = new ImageButton(activity);
		
		// Children are added in display order: remove button on the left, text block in the
		// middle, arrow on the right. The text lines stack top to bottom in the order they are
		// added.
		wrapLayout.addView(btnRemove);
		wrapLayout.addView(mainLayout);
		wrapLayout.addView(btnRight);
		mainLayout.addView(txtTen);
		mainLayout.addView(txtDiaChi);
		mainLayout.addView(txtSotien);
		mainLayout.addView(txtGhiChu);
		
		
		// wrapLayout 
		LinearLayout.LayoutParams wrapParam = new 
				LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wrapParam.setMargins(5,0,5,5);
		wrapLayout.setLayoutParams(wrapParam);
		wrapLayout.setOrientation(LinearLayout.HORIZONTAL);		
		wrapLayout.setBackgroundResource(R.drawable.border4);
		wrapLayout.setPadding(5, 5, 5, 5);
		
		// btnRemove
		LinearLayout.LayoutParams param = new 
				LinearLayout.LayoutParams(REMOVE_BUTTON_SIZE, LayoutParams.MATCH_PARENT);
		btnRemove.setLayoutParams(param);
		btnRemove.setImageResource(R.drawable.trash);
		btnRemove.setBackgroundColor(Color.TRANSPARENT);
		btnRemove.setScaleType(ScaleType.CENTER);
		
		// mainLayout
		LinearLayout.LayoutParams param2 = new 
				LinearLayout.LayoutParams(activity.screenWidth - REMOVE_BUTTON_SIZE - RIGHT_BUTTON_SIZE,LayoutParams.WRAP_CONTENT);
		// The middle block takes the screen width minus both button widths. For example, a
		// 720-pixel screenWidth leaves 720 - 70 - 70 = 580 pixels. screenWidth is read from the
		// activity once, at construction.
		mainLayout.setLayoutParams(param2);
		mainLayout.setOrientation(LinearLayout.VERTICAL);		
		
		// btnRight param3
		LinearLayout.LayoutParams param3 = new 
				LinearLayout.LayoutParams(RIGHT_BUTTON_SIZE,LayoutParams.MATCH_PARENT);
		btnRight.setLayoutParams(param3);
		btnRight.setImageResource(R.drawable.right);
		btnRight.setBackgroundColor(Color.TRANSPARENT);
		btnRight.setScaleType(ScaleType.FIT_XY);		
		
		// textName		
		LinearLayout.LayoutParams param4 = new 
				LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		txtTen.setLayoutParams(param4);
		txtTen.setTextColor(Color.BLACK);
		txtTen.setTypeface(null, Typeface.BOLD);
		txtTen.setBackgroundColor(Color.TRANSPARENT);		
		
		// textDiaChi		
		LinearLayout.LayoutParams param5 = new 
				LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		txtDiaChi.setLayoutParams(param5);
		txtDiaChi.setTextColor(Color.BLACK);
		txtDiaChi.setTypeface(null, Typeface.BOLD);
		txtDiaChi.setBackgroundColor(Color.TRANSPARENT);		
		
		// textSoTien		
		LinearLayout.LayoutParams param6 = new 
				LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		txtSotien.setLayoutParams(param6);
		txtSotien.setTextColor(Color.parseColor("#AA0000"));
		txtSotien.setTypeface(null, Typeface.BOLD);
		txtSotien.setBackgroundColor(Color.TRANSPARENT);

		// textGhiChu
		LinearLayout.LayoutParams param7 = new
				LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		txtGhiChu.setLayoutParams(param7);
		txtGhiChu.setTextColor(Color.parseColor("#AA0000"));
		txtGhiChu.setTypeface(null, Typeface.BOLD);
		txtGhiChu.setBackgroundColor(Color.TRANSPARENT);
		
		
		// A null status is treated as empty and padding is trimmed, so a code with surrounding
		// spaces still matches the branches below.
		String maTrangThai = dh.getTrangthai();
		if(maTrangThai == null)maTrangThai = "";
		else maTrangThai = maTrangThai.trim();
		
		// The label defaults to the closed text, which status 3 and status 1 without an invoice
		// keep. Any code outside 0 to 4, including an empty one, blanks it.
		String trangthai = "Đã chốt";
		if(maTrangThai.equals("0")){ 
			trangthai = "Chưa chốt";
		}
		else if(maTrangThai.equals("1")){
			// Status 1 is relabelled as invoiced whenever daxuathoadon is anything other than "0";
			// the field is dereferenced here, so it must be non-null for status 1 rows.
			if(!dh.daxuathoadon.equals("0"))
				trangthai = "Đã xuất HĐTC"; 
		}
		else if(maTrangThai.equals("2")){
			trangthai = "Đã hủy";
		}
		else if(maTrangThai.equals("3")){
		}
		else if(maTrangThai.equals("4")){
			trangthai = "Đã xuất HĐTC"; 
		}
		else {
			trangthai = "";
		}

		String ngayDonHang = this.donhang.ngaydh;
		// The title line joins order date, id, sync code and customer name, separated by dashes.
		txtTen.setText(ngayDonHang+" - "+dh.getId()+" - "+dh.getMaDongBo()+" - "+dh.getKhachhang());
		txtDiaChi.setText(dh.getDiaChi());
		// The total must be a numeric string, because parseDouble throws NumberFormatException
		// otherwise. It is formatted through Model.dfInt, followed by the currency sign, a dashed
		// separator and the status label.
		txtSotien.setText(Model.dfInt.format(Double.parseDouble(dh.getTonggiatri()))+" đ"+"   --   "+trangthai); 
		// Null, empty and the literal anyType{} all display as N/A.
		if(dh.ghichu==  null || dh.ghichu.equals("") || dh.ghichu.equals("anyType{}"))
			txtGhiChu.setText("Ghi chú: " + "N/A");
		else txtGhiChu.setText("Ghi chú: " +   dh.ghichu);
		// XỬ LÝ SỰ KIỆN
		
		OnClickListener click;
		
		// đến màn hình nhập đơn hàng
		click = new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				UpdateDonHang();
			}			
		};
		
		// hành động Display đơn hàng
		OnClickListener clickDis;
		
		// đến màn hình nhập đơn hàng
		clickDis = new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				DisplayDonHang();
			}			
		};
		
		// DUNG CHO ĐƠN HÀNG
		if(maTrangThai.equals("0"))
		{
			// Only status 0 gets a working remove button and an editable form on tap. Statuses 1
			// to 4 only swap the left icon and open the read-only view. Any other code leaves the
			// row with no click handlers at all.
			btnRemove.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DeleteDonHang();
				}
			});
			
			wrapLayout.setOnClickListener(click);
						
		}else if(maTrangThai.equals("1"))
		{
			wrapLayout.setOnClickListener(clickDis);
			btnRemove.setImageResource(R.drawable.key);
		}else if(maTrangThai.equals("2"))
		{
			wrapLayout.setOnClickListener(clickDis);
			btnRemove.setImageResource(R.drawable.deleted);
		}else if(maTrangThai.equals("3"))
		{	
			wrapLayout.setOnClickListener(clickDis);
			btnRemove.setImageResource(R.drawable.xuatkho);
		}

		else if(maTrangThai.equals("4")){
			wrapLayout.setOnClickListener(clickDis);
			btnRemove.setImageResource(R.drawable.xuatkho);
		}
		
	}

	/**
	 * Row for the return-order list: three text lines, no status label, a square remove button
	 * with FIT_CENTER scaling, and no branch for status 4, so such rows get no click handlers.
	 * Only activity2 is set here.
	 */
	public DonHangRow(DonTraHangListActivity activity, MainInfo info,int id,DonhangList dh)
	{
		this.activity2 = activity;
		this.info = info;
		this.id = id;
		this.donhang = dh;
		wrapLayout = new LinearLayout(activity);
		btnRemove = new ImageButton(activity);
		mainLayout = new LinearLayout(activity);
		txtTen = new TextView(activity);
		txtDiaChi = new TextView(activity);
		txtSotien = new TextView(activity);
		btnRight = new ImageButton(activity);

		wrapLayout.addView(btnRemove);
		wrapLayout.addView(mainLayout);
		wrapLayout.addView(btnRight);
		mainLayout.addView(txtTen);
		mainLayout.addView(txtDiaChi);
		mainLayout.addView(txtSotien);


		// wrapLayout
		LinearLayout.LayoutParams wrapParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wrapParam.setMargins(5,0,5,5);
		wrapLayout.setLayoutParams(wrapParam);
		wrapLayout.setOrientation(LinearLayout.HORIZONTAL);
		wrapLayout.setBackgroundResource(R.drawable.border4);
		wrapLayout.setPadding(5, 5, 5, 5);

		// btnRemove
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(REMOVE_BUTTON_SIZE, REMOVE_BUTTON_SIZE);
		btnRemove.setLayoutParams(param);
		btnRemove.setImageResource(R.drawable.trash);
		btnRemove.setBackgroundColor(Color.TRANSPARENT);
		btnRemove.setScaleType(ScaleType.FIT_CENTER);

		// mainLayout
		LinearLayout.LayoutParams param2 = new
				LinearLayout.LayoutParams(activity.screenWidth - REMOVE_BUTTON_SIZE - RIGHT_BUTTON_SIZE,LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(param2);
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		// btnRight param3
		LinearLayout.LayoutParams param3 = new
				LinearLayout.LayoutParams(RIGHT_BUTTON_SIZE,LayoutParams.MATCH_PARENT);
		btnRight.setLayoutParams(param3);
		btnRight.setImageResource(R.drawable.right);
		btnRight.setBackgroundColor(Color.TRANSPARENT);
		btnRight.setScaleType(ScaleType.FIT_XY);

		// textName
		LinearLayout.LayoutParams param4 = new
				LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		txtTen.setLayoutParams(param4);
		txtTen.setTextColor(Color.BLACK);
		txtTen.setTypeface(null, Typeface.BOLD);
		txtTen.setBackgroundColor(Color.TRANSPARENT);

		// textDiaChi
		LinearLayout.LayoutParams param5 = new
				LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		txtDiaChi.setLayoutParams(param5);
		txtDiaChi.setTextColor(Color.BLACK);
		txtDiaChi.setTypeface(null, Typeface.BOLD);
		txtDiaChi.setBackgroundColor(Color.TRANSPARENT);

		// textSoTien
		LinearLayout.LayoutParams param6 = new
				LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		txtSotien.setLayoutParams(param6);
		txtSotien.setTextColor(Color.parseColor("#AA0000"));
		txtSotien.setTypeface(null, Typeface.BOLD);
		txtSotien.setBackgroundColor(Color.TRANSPARENT);


		// The title here shows only id and customer, without the date or sync code.
		txtTen.setText(dh.getId()+" - "+dh.getKhachhang());
		txtDiaChi.setText(dh.getDiaChi());
		txtSotien.setText(Model.dfInt.format(Double.parseDouble(dh.getTonggiatri()))+" đ"); 

		// The status is null-guarded and trimmed the same way as in the sales-order constructor
		// before handlers are chosen.
		String trangthai = dh.getTrangthai();
		if(trangthai == null) trangthai = "";
		else trangthai = trangthai.trim();


		// XỬ LÝ SỰ KIỆN
		// đến màn hình nhập đơn hàng
		OnClickListener click = new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				UpdateDonHang();
			}
		};
		
		// hành động Display đơn hàng
		OnClickListener clickDis;
		
		// đến màn hình nhập đơn hàng
		clickDis = new OnClickListener()
		{
			public void onClick(View arg0)
			{
				DisplayDonHang();
			}			
		};
		
		// DUNG CHO ĐƠN HÀNG
		if(trangthai.equals("0"))
		{
			btnRemove.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					DeleteDonHang();
				}			
			});
			
			wrapLayout.setOnClickListener(click);
						
		}else if(trangthai.equals("1"))
		{
			wrapLayout.setOnClickListener(clickDis);
			btnRemove.setImageResource(R.drawable.key);
		}else if(trangthai.equals("2"))
		{
			wrapLayout.setOnClickListener(clickDis);
			btnRemove.setImageResource(R.drawable.deleted);
		}else if(trangthai.equals("3"))
		{	
			wrapLayout.setOnClickListener(clickDis);
			btnRemove.setImageResource(R.drawable.xuatkho);
		}
		
	}
	
	/**
	 * Adds the card to the given container. Any exception from addView, such as the card already
	 * having a parent, is swallowed, and the row is then simply not added.
	 */
	public void attachTo(LinearLayout layout)
	{
		try
		{
			layout.addView(wrapLayout);						
		}catch(Exception err)
		{
			
		}
	}
	
	
	
	/**
	 * Does not cancel anything yet. It clears the note field, swaps the list screen to its static
	 * note panel, and installs the confirm listener on the shared btnGhichu. That button is
	 * static, so each call replaces the previous listener, and the row whose remove button was
	 * tapped last is the one cancelled.
	 */
	private void DeleteDonHang()
	{
		DonHangListActivity.txtNoiDung.setText("");
		
		// Showing ghichuXoa and hiding middleLayout and headerLayout replaces the list with the
		// note panel. uiDeleteCallback undoes this for any result of two or more elements.
		DonHangListActivity.ghichuXoa.setVisibility(View.VISIBLE);
		DonHangListActivity.middleLayout.setVisibility(View.GONE);
		DonHangListActivity.headerLayout.setVisibility(View.GONE);
		
		DonHangListActivity.btnGhichu.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("Thông Báo");
				builder.setMessage("Bạn có chắc chắn muốn hủy đơn hàng không?");
				builder.setPositiveButton("Có", new DialogInterface.OnClickListener()
				{   
			        public void onClick(DialogInterface dialog, int which)
			        {
			        	// Confirming with the positive button is the only path into the actual
			        	// cancel.
			        	_DeleteDonHang();
			        }
				})        
		   .setNegativeButton("Không", new DialogInterface.OnClickListener() 
				{
		        public void onClick(DialogInterface dialog, int which)
		        {
		                dialog.cancel();
		        }});
				builder.show();
			}
		});
	}
	
	//	Huy Don hang
	private void _DeleteDonHang()
	{
		// show progress dialog
		if( this.progDialog != null )
			this.progDialog.cancel();
		// Any earlier dialog is cancelled first so that only one is on screen. This one is
		// indeterminate and cancelable, so pressing back closes it, but the worker thread keeps
		// running.
		this.progDialog = ProgressDialog.show(activity, "Xử lý...","Đang hủy đơn hàng, vui lòng đợi...", true,true);
		// create thread
		new Thread()
		{
			public void run()
			{
				// The message is sent only after XoaDonHang has assigned result, so the handler
				// sees the finished array.
				XoaDonHang();
				// đóng progress dialog
				uiDeleteCallback.sendEmptyMessage(0);
			}
		}.start();
	}
	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructed the
	 * row, and handleMessage runs there rather than on the worker.
	 */
	private Handler uiDeleteCallback = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if( progDialog != null)
			{
				progDialog.dismiss();
			}
			
			// A null result or one with fewer than two elements keeps the note panel showing. A
			// code of "1" restores the list and reloads it. Any other code restores the list and
			// shows result[1].
			if( result == null || result.length<2)
			{
				ThongBao("Lỗi","Xảy ra lỗi khi hủy đơn hàng!");
			}else if( result[0].equals("1") )
			{
				DonHangListActivity.ghichuXoa.setVisibility(View.GONE);
				DonHangListActivity.middleLayout.setVisibility(View.VISIBLE);
				DonHangListActivity.headerLayout.setVisibility(View.VISIBLE);
				activity.LoadDonHangList();
			}else
			{
				DonHangListActivity.ghichuXoa.setVisibility(View.GONE);
				DonHangListActivity.middleLayout.setVisibility(View.VISIBLE);
				DonHangListActivity.headerLayout.setVisibility(View.VISIBLE);
				ThongBao("Lỗi",result[1]);
			}
		}
	};
	
	/**
	 * Runs on a worker thread. The typed note is copied into ghichu before the online cancel, and
	 * the offline path ignores it. On a row built for the return-order list, activity is null and
	 * this throws NullPointerException.
	 */
	private void XoaDonHang()
	{
		if( activity.runOnline)
		{
			donhang.ghichu = DonHangListActivity.txtNoiDung.getText().toString().trim();
			result = donhang.HuyDonHang(info);
		}
		else
		{
			result = donhang.HuyDonHang_Offline(activity, info);
		}
	}
	
	/**
	 * Edit path. The dialog stays up until uiInit_DhCallback dismisses it after the worker has
	 * filled the static lists.
	 */
	private void UpdateDonHang()
	{
		progDialog = ProgressDialog.show(activity, "Xử lý...","Đang tải thông tin đơn hàng, vui lòng đợi...", true,true);
		InitThongTinDonHang();
	}
	
	// dùng cho update
	private void InitThongTinDonHang()
	{
			// create thread
			new Thread()
			{
				public void run()
				{
					initDonHang();
					// đóng progress dialog
					uiInit_DhCallback.sendEmptyMessage(0);
				}
			}.start();
	}
	
	/**
	 * Fills the static product, promotion and accumulation lists of NhapDonHangActivity for this
	 * order. The online branch uses info; the offline branch also passes the activity. isNew 1
	 * marks the edit path. These statics are how the data reaches the next screen, so they are
	 * assigned before the callback starts it.
	 */
	private void initDonHang()
	{
		// Dat lai
		if(this.activity.runOnline)
		{
			// The three loads run one after another on the worker thread. Only dh_spList is
			// checked afterwards, in the callback.
			NhapDonHangActivity.dh_spList = SanPham.initSanpham2(this.info, this.donhang);
			NhapDonHangActivity.ctkmList = KhuyenMai.getAllKhuyenMai_TheoDH(this.info, this.donhang);
			NhapDonHangActivity.cttlList = TichLuy.getAllTichLuy_TheoDH(this.info, this.donhang);
			NhapDonHangActivity.isNew = 1;
		}else 
		{
			NhapDonHangActivity.dh_spList = SanPham.initSanpham2_Offline(this.activity,this.info, this.donhang);
			NhapDonHangActivity.ctkmList = KhuyenMai.getAllKhuyenMai_TheoDH_Offline(this.activity,this.info, this.donhang);
			NhapDonHangActivity.cttlList = TichLuy.getAllTichLuy_TheoDH_Offline(this.activity,this.info, this.donhang,true);
			NhapDonHangActivity.isNew = 1;		
			Log.d("gheheh","hehehe");
		}		
	}
	
	/**
	 * Loads the same data as initDonHang, but sets isNew to 2, the value the display path carries.
	 */
	private void initDonHangDisplay()
	{
		// Dat lai
		if(this.activity.runOnline)
		{
			NhapDonHangActivity.dh_spList = SanPham.initSanpham2(this.info, this.donhang);
			NhapDonHangActivity.ctkmList = KhuyenMai.getAllKhuyenMai_TheoDH(this.info, this.donhang);
			NhapDonHangActivity.cttlList = TichLuy.getAllTichLuy_TheoDH(this.info, this.donhang);
			NhapDonHangActivity.isNew = 2;
		}else 
		{
			NhapDonHangActivity.dh_spList = SanPham.initSanpham2_Offline(this.activity,this.info, this.donhang);
			NhapDonHangActivity.ctkmList = KhuyenMai.getAllKhuyenMai_TheoDH_Offline(this.activity,this.info, this.donhang);
			NhapDonHangActivity.cttlList = TichLuy.getAllTichLuy_TheoDH_Offline(this.activity,this.info, this.donhang,true);
			NhapDonHangActivity.isNew = 2;		
		}		
	}
	
	
	/**
	 * Opens NhapDonHangActivity only when at least one product line was loaded; otherwise it shows
	 * a retry message. Order details travel as intent extras, while runOnline and the reset flags
	 * are written to the target's statics.
	 */
	private Handler uiInit_DhCallback = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if( progDialog != null)
			{
				progDialog.dismiss();
			}
			
				if( NhapDonHangActivity.dh_spList.size() > 0 )
				{
					Log.d("DonHangRow.uiInit_DhCallback","dh = "+donhang);
					Intent intent = new Intent(activity, NhapDonHangActivity.class);
					// info is put in the intent whole, so MainInfo has to be storable as an extra.
					intent.putExtra("info", info);			
					intent.putExtra("SoDonHang", donhang.getId());
					intent.putExtra("ddkdId", info.ddkdId);
					intent.putExtra("khId", donhang.getKhId());
					intent.putExtra("ChietKhau", donhang.getChietKhau_F());
					intent.putExtra("ngaynhap", donhang.getNgayDonHang());
					intent.putExtra("khTen", donhang.getKhachhang());
					intent.putExtra("ghichu", donhang.ghichu);
					intent.putExtra("SOTIENGIAM", donhang.stgiam);
					intent.putExtra("xuatkhau", donhang.xuatkhau);		

					intent.putExtra("loaiNPP", donhang.loaiNPP);	
					intent.putExtra("loaiThanhToan", donhang.loaiThanhToan);
					intent.putExtra("ctkmDiem_fk", donhang.ctkmDiem_fk);

					intent.putExtra("SoDiemCTKM", donhang.SoDiemCTKM);
					Log.d("putExtra SoDiemCTKM", "handleMessage: " + donhang.SoDiemCTKM);

					intent.putExtra("tract", donhang.tract);

					Log.d("DonHangRow xx ", "chiet khau  ctkmDiem_fk " + donhang.ctkmDiem_fk);
					Log.d("DonHangRow ", " donhang.tract " + donhang.tract);


					// The statics are written before startActivity so the new screen reads this
					// row's mode. isApLaiTL is reset only on this edit path, and isNew is set to 1
					// again.
					NhapDonHangActivity.runOnline = DonHangRow.this.activity.runOnline;
					NhapDonHangActivity.apKmF = false;
					NhapDonHangActivity.checkTk = false;
					NhapDonHangActivity.isApLaiTL = false;
					NhapDonHangActivity.isNew = 1;
					activity.startActivity(intent);
				}
				else
				{
					ThongBao("Thông Báo","Không thể tạo khởi tạo thông tin đơn hàng.\nVui lòng thử lại sau..");
				}
		}
	};


	
	/**
	 * Reverses three dash-separated parts, so a yyyy-MM-dd string becomes dd-MM-yyyy. Input with
	 * any other number of parts, such as a-b, is returned unchanged.
	 */
	public static String getVNDate(String str)
	{
		String[] elements = str.split("-");
		if( elements.length==3)
		{
			return elements[2]+"-"+elements[1]+"-"+elements[0];
		}
		else
		{
			return str;
		}
	}	
	/**
	 * Shows a one-button alert on activity. Any exception while building or showing it is caught
	 * and logged rather than passed on.
	 */
	public void ThongBao(String title,String msg)
	{
		try
		{
			Builder builder = new Builder(activity);
			builder.setIcon(0);
			builder.setTitle(title);	
			builder.setPositiveButton("OK", null);
			builder.setMessage(msg);		
			AlertDialog alert = builder.create();
			alert.show();											
		}catch(Exception err)
		{			
			Log.d("DonHangRow",err.getMessage());
		}	
		
	}

	/**
	 * Read-only twin of UpdateDonHang, loading through initDonHangDisplay and finishing in
	 * uiInit_Dh_DisplayCallback.
	 */
	private void DisplayDonHang()
	{
		progDialog = ProgressDialog.show(activity, "Xử lý...","Đang tải thông tin đơn hàng, vui lòng đợi...", true,true);
		InitThongTinDonHangDisplay();
	}
	
	// dùng cho xem đơn hàng
	private void InitThongTinDonHangDisplay()
	{
			// create thread
			new Thread()
			{
				public void run()
				{
					initDonHangDisplay();
					// đóng progress dialog
					uiInit_Dh_DisplayCallback.sendEmptyMessage(0);
				}
			}.start();
	}

	/**
	 * Mirrors uiInit_DhCallback, except that it sets isNew to 2 and leaves isApLaiTL untouched.
	 */
	private Handler uiInit_Dh_DisplayCallback = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if( progDialog != null)
			{
				progDialog.dismiss();
			}
				if( NhapDonHangActivity.dh_spList.size() > 0 )
				{
					Log.d("DonHangRow.uiInit_Dh_DisplayCallback 633 ","dh = "+donhang);
					Intent intent = new Intent(activity, NhapDonHangActivity.class);
					intent.putExtra("info", info);			
					intent.putExtra("SoDonHang", donhang.getId());
					intent.putExtra("ddkdId", info.ddkdId);
					intent.putExtra("khId", donhang.getKhId());
					intent.putExtra("ChietKhau", donhang.getChietKhau_F());
					intent.putExtra("ngaynhap", donhang.getNgayDonHang());
					intent.putExtra("khTen", donhang.getKhachhang());
					intent.putExtra("ghichu", donhang.ghichu);
					intent.putExtra("SOTIENGIAM", donhang.stgiam);
					intent.putExtra("xuatkhau", donhang.xuatkhau);		

					intent.putExtra("loaiNPP", donhang.loaiNPP);	
					intent.putExtra("loaiThanhToan", donhang.loaiThanhToan);		
					intent.putExtra("ctkmDiem_fk", donhang.ctkmDiem_fk);					
					
					intent.putExtra("tract", donhang.tract);
					intent.putExtra("SoDiemCTKM", donhang.SoDiemCTKM);

					Log.d("put SoDiemCTKM", "handleMessage: " + donhang.SoDiemCTKM);

					Log.d("DonHangRow ", " donhang.tract " + donhang.tract);

					Log.d("DonHangRow ", "chiet khau " + donhang.getChietKhau_F());

					NhapDonHangActivity.runOnline = DonHangRow.this.activity.runOnline;
					NhapDonHangActivity.apKmF = false;
					NhapDonHangActivity.checkTk = false;
					NhapDonHangActivity.isNew = 2;
					activity.startActivity(intent);					
				}
				else
				{
					ThongBao("Thông Báo","Không thể tạo khởi tạo thông tin đơn hàng.\nVui lòng thử lại sau...");
				}
		}
	};
	

}
