/*
 * Shows a customer's stored details in a dialog that cannot be edited. The constructor inflates
 * the layout, looks up each view by id and copies the matching KhachHang field into it, and the
 * exit button dismisses the dialog. Nothing is written back to the customer object, so the caller
 * only needs to show the dialog through its public dialog field.
 */
package geso.view;

import android.app.Dialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import geso.activity.TimKiemKhachHangActivity;
import geso.best.pdaichnhannew.R;
import geso.info.MainInfo;
import geso.model.KhachHang;

public class ThongTinKhachHangDialog {
	 String[] ketqua;
    ArrayAdapter<String> tbhAdapter = null;
	Spinner  tbh = null;
	
	 ArrayAdapter<String> tsvtList = null;
		Spinner  tsvt = null;
	TextView txtTen =null;
	TextView txtNgaysinh =null;
	TextView txtDiachi =null;
	TextView txtDienthoai =null;
	TextView txtTinhthanh =null;
	TextView txtQuanhuyen =null;
	TextView txtPhuongxa =null;
	TextView txtMasoThue =null;
	TextView txtMSTCanhan =null;
	TextView txtDienthoaiDD =null;
	Button btnThoat =null;
	MainInfo info;
	TimKiemKhachHangActivity activity;
	public Dialog dialog;
	KhachHang kh;
	TextView txtTenNguoimuahang,txtloaiKH,txthangCH,txtKbh,txtTTNT,txtHopdong,txtTenHopdong,txtNVGN,txtPhantramCK,txtKho,txttuyenbanhang,txttanso;
	CheckBox chkHoatdong;
    public ThongTinKhachHangDialog(TimKiemKhachHangActivity activity,MainInfo info,KhachHang kh) {
    	this.info=info;
    	this.activity = activity;
    	// R.xml.style is passed as the dialog's theme resource.
    	dialog = new Dialog(activity, R.xml.style);
        this.kh = kh;
        dialog.setContentView(R.layout.thongtinkhachhang_dialog);
        
        btnThoat=(Button) dialog.findViewById(R.id.btnTaomoikhExit);
		btnThoat.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});	
		
		// Each id must exist in thongtinkhachhang_dialog. findViewById returns null for a missing
		// id, and the setText calls below would then throw.
		txtTen= (TextView) dialog.findViewById(R.id.txtTenkhachhang);
    	txtTenNguoimuahang=(TextView) dialog.findViewById(R.id.txtTenNguoimuahang);
    	txtNgaysinh = (TextView) dialog.findViewById(R.id.txtNgaysinh);
    	txtDienthoai=(TextView) dialog.findViewById(R.id.txtDtkhachhang);
    	txtDienthoaiDD=(TextView) dialog.findViewById(R.id.txtDtDD);
    	txtDiachi=(TextView) dialog.findViewById(R.id.txtDckhachhang);
    	txtPhuongxa=(TextView) dialog.findViewById(R.id.txtphuongxa);
    	txtTinhthanh=(TextView) dialog.findViewById(R.id.txtTinhthanh);
    	txtQuanhuyen=(TextView) dialog.findViewById(R.id.txtQuanhuyen);
    	txtMSTCanhan=(TextView) dialog.findViewById(R.id.txtMasoThueCanhan);
    	txtMasoThue=(TextView) dialog.findViewById(R.id.txtMasoThue);
    	txtloaiKH=(TextView) dialog.findViewById(R.id.txtLoaiKH);
    	txthangCH=(TextView) dialog.findViewById(R.id.txtHangKH);
    	txtKbh=(TextView) dialog.findViewById(R.id.txtKbh);
    	txtTTNT=(TextView) dialog.findViewById(R.id.txtTTNT);
    	txtHopdong=(TextView) dialog.findViewById(R.id.txtHopdong);
    	txtTenHopdong=(TextView) dialog.findViewById(R.id.txtTenHopdong);
    	txtNVGN=(TextView) dialog.findViewById(R.id.txtNVGN);
    	txtPhantramCK=(TextView) dialog.findViewById(R.id.txtPhantramCk);
    	txtKho=(TextView) dialog.findViewById(R.id.txtkho);
    	txttuyenbanhang=(TextView) dialog.findViewById(R.id.txttuyenbanhang);
    	txttanso=(TextView) dialog.findViewById(R.id.txttanso);
    	chkHoatdong=(CheckBox) dialog.findViewById(R.id.chkXoa);
    
    	txtTen.setText(kh.getTenKh());
    	txtTenNguoimuahang.setText(kh.TenNguoimuahang);
    	txtNgaysinh.setText(kh.Ngaysinh);
    	txtDienthoai.setText(kh.getSodienthoai());
    	txtDienthoaiDD.setText(kh.SDTDD);
    	txtDiachi.setText(kh.getDiachi());
    	txtPhuongxa.setText(kh.Phuongxa);
    	// District, province, store type, store rank, sales channel, distribution centre, delivery
    	// staff and warehouse are shown as the stored id strings, with no lookup to names.
    	txtQuanhuyen.setText(kh.QuanhuyenId);
    	
    	txtTinhthanh.setText(kh.TinhthanhId);
    	
    	txtMasoThue.setText(kh.MaSoThue);
    	txtMSTCanhan.setText(kh.MaSoThueCanhan);
    	txtloaiKH.setText(kh.LoaiCuahangId);
    	txthangCH.setText(kh.HangCuahangId);
    	txtKbh.setText(kh.KbhId);
    	txtTTNT.setText(kh.TTNTId);
    	
    	txtHopdong.setText(kh.SoHopdong);
    	
    	
    	txtNVGN.setText(kh.NvgnId);
    	txtPhantramCK.setText(kh.PhantramCK);
    	txtKho.setText(kh.khoId);
    	// getTrangThai must not return null.
    	if(kh.getTrangThai().equals("1"))
    	{
    		// The check box is only ever checked here and never cleared, so for any status other
    		// than "1" it keeps the state defined in the layout.
    		chkHoatdong.setChecked(true);
    	}
    	

        
    }
   
   
}
