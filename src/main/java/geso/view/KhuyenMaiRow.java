/*
 * Builds one promotion row inside the promotion dialog and keeps it in step with its Ctkhuyenmai.
 * The constructor creates every child view once and attaches the outer vertical layout to the
 * dialog's mainLayout. createRow can be called again: it clears and refills those views, sets
 * batkytrong, lixi and the two field lists, and must run before checkTongLuong or updateKhuyenMai,
 * which read them. When the dialog's checkDung flag is set, the row shows an editable number of
 * sets and an up button that trades promotions with the row above. Otherwise it shows a skip check
 * box plus either one amount field per set (loaict "5") or one quantity field per product
 * (hinhthuc "2"), which updateKhuyenMai writes back into the model.
 */
package geso.view;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import geso.activity.ApKhuyenMaiDialog;
import geso.activity.NhapDonHangActivity;
import geso.best.pdaichnhannew.R;
import geso.model.Ctkhuyenmai;
import geso.model.Model;

import java.util.ArrayList;
import java.util.List;

public class KhuyenMaiRow{
	 
	  	/**
	  	 * The promotion currently shown; the up button replaces it with the promotion from the row
	  	 * above, so it is not fixed for the row's lifetime.
	  	 */
	  	public Ctkhuyenmai khuyenmai;
		
		public RelativeLayout layoutContent;
		public ImageButton btnUp;
		public TextView textStt, textDienGiai;
		public EditText EditSoXuatNhap;
		public LinearLayout layoutSpList;
		/**
		 * Product or set labels; index i here belongs to the same entry as index i in spSlList,
		 * because both are appended in the same loop pass.
		 */
		public List<TextView> spTenList=null;
		public List<EditText> spSlList=null;
		/**
		 * Quantity cap in product-choice mode, computed in createRow as tongluong times soxuat,
		 * for example 10 × 3 = 30.
		 */
		public int maxTongLuong = 0;
		/**
		 * True only after createRow has built the product-choice fields; checkTongLuong and
		 * updateKhuyenMai test it before lixi.
		 */
		public boolean batkytrong = false;
		/**
		 * Set by createRow when loaict is "5", meaning the fields hold one money amount per set.
		 */
		public boolean lixi=false;
		public LinearLayout layoutKm;
		public CheckBox cbKhongLayCTKM;
		public ProgressDialog	progDialog;
		public ApKhuyenMaiDialog apkmClass;
		
	/**
	 * All child views share the dialog's context and are reused by every createRow call.
	 */
	public KhuyenMaiRow(final ApKhuyenMaiDialog aprClass, Ctkhuyenmai khuyenmai){
		this.khuyenmai = khuyenmai;
		apkmClass = aprClass;
		spTenList=new ArrayList<TextView>();
		spSlList=new ArrayList<EditText>();
		this.layoutKm = new LinearLayout(apkmClass.dialog.getContext());
		this.layoutContent = new RelativeLayout(apkmClass.dialog.getContext());
		this.textStt = new TextView(apkmClass.dialog.getContext());
		this.textDienGiai = new TextView(apkmClass.dialog.getContext());
		this.EditSoXuatNhap = new EditText(apkmClass.dialog.getContext());
		this.btnUp = new ImageButton(apkmClass.dialog.getContext());
		cbKhongLayCTKM= new CheckBox(apkmClass.dialog.getContext());
		this.layoutSpList= new LinearLayout(apkmClass.dialog.getContext());
		 
		
		
		layoutKm.setOrientation(LinearLayout.VERTICAL);	
		layoutKm.setBackgroundResource(R.drawable.border4);
		// The row is attached to the dialog here, before any content exists; createRow later fills
		// it in place.
		apkmClass.mainLayout.addView(layoutKm);
	}
	
	/**
	 * The caller supplies every layout parameter. The RelativeLayout ones are applied to views
	 * that carry the fixed ids set below, and every row uses the same ids.
	 */
	public void createRow(ViewGroup.LayoutParams LnrLayoutParams,ViewGroup.LayoutParams rltContentParams,RelativeLayout.LayoutParams RnttextDienGiai,RelativeLayout.LayoutParams RnbtnUpParams, RelativeLayout.LayoutParams RntextSttParams,ViewGroup.LayoutParams LnrSpListParams, ViewGroup.LayoutParams spRowParams,RelativeLayout.LayoutParams soXuatParams,RelativeLayout.LayoutParams rltcbKhongLayCTKMParams){
		// Reset so that a rebuild in checkDung mode does not keep product-choice validation from
		// an earlier build.
		batkytrong = false;
		
		// Clearing before re-adding lets createRow run repeatedly without duplicating children or
		// re-adding a view that already has a parent.
		layoutKm.removeAllViews();
		layoutContent.removeAllViews();
		layoutSpList.removeAllViews();

		layoutKm.addView(layoutContent);
		layoutKm.addView(layoutSpList);
		
		layoutContent.addView(textStt);
		layoutContent.addView(textDienGiai);
		
		layoutContent.addView(EditSoXuatNhap);
		layoutContent.addView(btnUp);
		layoutContent.addView(cbKhongLayCTKM);
		
		
		//layout chinh        
		layoutKm.setLayoutParams(LnrLayoutParams);  
			//layout thong tin khuyen mai       	
			
			layoutContent.setLayoutParams(rltContentParams);
	            
        	textStt.setLayoutParams(RntextSttParams);
	        textStt.setId(100001);
	        // STT is zero-based and displayed one-based, so STT 0 shows "1".
	        textStt.setText(String.valueOf(khuyenmai.STT + 1));
	        textStt.setGravity(Gravity.CENTER);
	        textStt.setTextColor(Color.BLACK);
	        textStt.setVisibility(View.VISIBLE);
	        
	        textDienGiai.setLayoutParams(RnttextDienGiai);
	        textDienGiai.setText(khuyenmai.diengiai);
	        textDienGiai.setGravity(Gravity.CENTER_VERTICAL);
	        textDienGiai.setTextColor(Color.BLACK);
	        textDienGiai.setVisibility(View.VISIBLE);
	        
	        cbKhongLayCTKM.setLayoutParams(rltcbKhongLayCTKMParams);
	        cbKhongLayCTKM.setText("Không lấy CTKM");
	        cbKhongLayCTKM.setGravity(Gravity.CENTER);
	        cbKhongLayCTKM.setVisibility(View.VISIBLE);
	        cbKhongLayCTKM.setTextColor(Color.BLACK);
	        
	        EditSoXuatNhap.setLayoutParams(soXuatParams);
	        
	        EditSoXuatNhap.setId(100003);
	        EditSoXuatNhap.setInputType(InputType.TYPE_CLASS_NUMBER);
	        EditSoXuatNhap.setSelection(EditSoXuatNhap.getText().length());
	        EditSoXuatNhap.setGravity(Gravity.RIGHT);
	        
	        EditSoXuatNhap.addTextChangedListener (new TextWatcher( )
			{
				 @Override
				public void onTextChanged(CharSequence s, int start, int before,int count)
				{

				}

				@Override
				 public void beforeTextChanged(CharSequence s, int start, int count,int after)
				 {

			     }

				@Override
				 public void afterTextChanged(Editable s)
				 {
					 
					 // Caps the entered sets at soxuat. With soxuat "3", typing 5 shows the
					 // notice, stores 3 and rewrites the field to "3". That setText fires this
					 // watcher again, but 3 is not above 3, so the else branch stores 3 once more
					 // and the loop stops.
					 if(Model.parseDouble(EditSoXuatNhap.getText().toString()) > Model.parseDouble(khuyenmai.soxuat)){
						 
						Model.ThongBao(apkmClass.dialog.getContext(), "Thong Bao","Ban khong the nhap so suat lon hon (" +  khuyenmai.soxuat+")");
						khuyenmai.sosuatNhap = Model.parseInt( khuyenmai.soxuat);
				 		EditSoXuatNhap.setText(khuyenmai.soxuat);
				 		EditSoXuatNhap.setSelection(EditSoXuatNhap.getText().length());
				 		
					 }
					 
					 else
					 {
						 khuyenmai.sosuatNhap = Model.parseInt(EditSoXuatNhap.getText().toString());
					 }
				 }  
			 });
	        // Set after the watcher is attached so the watcher runs and initialises sosuatNhap
	        // from soxuat.
	        EditSoXuatNhap.setText(khuyenmai.soxuat);	        
	        btnUp.setLayoutParams(RnbtnUpParams);
	        btnUp.setId(100002);
	        btnUp.setImageResource(R.drawable.up);
	        btnUp.setBackgroundColor(Color.parseColor("#eeeeee"));
	        btnUp.setScaleType(ImageView.ScaleType.FIT_CENTER);	        
	        btnUp.setVisibility(View.VISIBLE);
	        
	        btnUp.setOnClickListener(new View.OnClickListener() {						
				@Override	
				public void onClick(View v) {
					
					// swap this promotion with the one in the row above
					if (khuyenmai.STT > 0)
					{
						// The two rows trade their Ctkhuyenmai objects, and each row then sets the
						// STT of the object it now holds. For example, the row at STT 2 ends up
						// holding the former row-1 promotion with STT 2, and the row above holds
						// this one with STT 1. This relies on apkmClass.rows being indexed by STT.
						int stt = khuyenmai.STT;
						KhuyenMaiRow rowTren = apkmClass.rows.get(khuyenmai.STT - 1);
						Ctkhuyenmai k = khuyenmai;
						khuyenmai = rowTren.khuyenmai;
						rowTren.khuyenmai = k;
						khuyenmai.STT = stt;
						rowTren.khuyenmai.STT = stt - 1;
						
						// Both rows must redraw because each now shows a different promotion.
						refresh();
						rowTren.refresh();
						// Điều Chỉnh sends the promotions in list order.
						apkmClass.Myswap(stt, stt - 1, NhapDonHangActivity.ctkmList);
					}
				}
			});	        
	        
	      if(apkmClass.checkDung)
	        {
		        btnUp.setVisibility(View.VISIBLE);
		        cbKhongLayCTKM.setVisibility(View.GONE);
	        }
	        else{
	        	
	        	// INVISIBLE rather than GONE keeps the space these views take in the
	        	// RelativeLayout.
	        	EditSoXuatNhap.setVisibility(View.INVISIBLE);
	    		btnUp.setVisibility(View.INVISIBLE);	        	
	    		cbKhongLayCTKM.setVisibility (View.VISIBLE);
	    		
	    		layoutSpList.setLayoutParams(LnrSpListParams);
	    		layoutSpList.setOrientation(LinearLayout.VERTICAL);
	    		
				layoutSpList.removeAllViews();
				
				Log.d("KhuyenMaiRow.createRow", "Khong dung san pham... hinh thuc = '" + khuyenmai.hinhthuc + "'");
				Log.d("KhuyenMaiRow.createRow"," = ''" + khuyenmai.toString());
				// Fresh lists per build, so checkTongLuong and updateKhuyenMai see only the fields
				// created now.
				spTenList=new ArrayList<TextView>();
				spSlList=new ArrayList<EditText>();
				
				
				if (khuyenmai.loaict.equals("5"))
				{
					this.lixi = true;
					// soxuat must be an integer string here, because Integer.parseInt throws on
					// text such as "2.0". Its value sets how many amount rows are built.
					int soxuat = Integer.parseInt(khuyenmai.soxuat);

					for(int i = 0; i <  soxuat; i++)
					{
						LinearLayout newRowItem_Up = new LinearLayout(apkmClass.dialog.getContext());
						newRowItem_Up.setLayoutParams(spRowParams);
						newRowItem_Up.setBackgroundColor(Color.parseColor("#FFFFFF"));
						layoutSpList.addView(newRowItem_Up);
	
						LinearLayout.LayoutParams tenparams= new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.FILL_PARENT,0.6F );
						LinearLayout.LayoutParams soluongparams= new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.FILL_PARENT,0.2F );
						LinearLayout.LayoutParams quydoiparams= new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.FILL_PARENT,0.2F );
						
						final TextView textTenDaiDien = new TextView(apkmClass.dialog.getContext());
						textTenDaiDien.setLayoutParams(tenparams);
						textTenDaiDien.setId(200001);
						textTenDaiDien.setTextColor(Color.BLACK);
						textTenDaiDien.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						textTenDaiDien.setGravity(Gravity.CENTER_VERTICAL);
						textTenDaiDien.setText(
											   		 " Suất:" + ( i + 1 ) 
											   	 );
						textTenDaiDien.setBackgroundResource(R.drawable.btn_color);
						newRowItem_Up.addView(textTenDaiDien);
						spTenList.add(textTenDaiDien);
						
						 final EditText txtSoluong = new EditText(apkmClass.dialog.getContext());
						 txtSoluong.setLayoutParams(soluongparams);
						 txtSoluong.setId(200002);
						 txtSoluong.setGravity(Gravity.RIGHT);
						 txtSoluong.setInputType(InputType.TYPE_CLASS_NUMBER);
						 txtSoluong.setText("");
						 newRowItem_Up.addView(txtSoluong);	
						 
						 final TextView textQuyDoi = new TextView(apkmClass.dialog.getContext());
						 textQuyDoi.setLayoutParams(quydoiparams);
						 textQuyDoi.setBackgroundResource(R.drawable.btn_color);
						 textQuyDoi.setId(200003);
						 textQuyDoi.setTextColor(Color.BLACK);
						 textQuyDoi.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						 textQuyDoi.setText("");
						 newRowItem_Up.addView(textQuyDoi);
						 
						 
						 txtSoluong.addTextChangedListener (new TextWatcher( )
						{
							 @Override
							 public void onTextChanged(CharSequence s, int start, int before,int count)
							 {
								
								 
							 }
	
							 @Override
							 public void beforeTextChanged(CharSequence s, int start, int count,int after)
							 {
	
							 }
	
							 // Only warns. With tongluong "100->500", typing 600 shows the error
							 // but keeps 600 in the field, and checkTongLuong later rejects it.
							 // Commas are removed before comparing.
							 @Override
							 public void afterTextChanged(Editable s)
							 {
									 
									// tongluong holds the allowed range as "min->max"
									if(Model.parseDouble(txtSoluong.getText().toString().replace(",", "")) > Model.parseDouble(khuyenmai.tongluong.split("->")[1]))
											 Model.ThongBao(apkmClass.dialog.getContext(), "Lỗi", "Vui lòng nhập số tiền nhỏ hơn mức tối đa");
									// The right-hand column echoes whatever was typed, including
									// an out-of-range value.
									textQuyDoi.setText(txtSoluong.getText().toString());
						 	 }  
						 });
						 
						spSlList.add(txtSoluong);
					}
				}
				else if(Integer.parseInt(khuyenmai.tongluong) > 0 && khuyenmai.hinhthuc.equals("2")){
					
				
					batkytrong = true;
					Log.d("KhuyenMaiRow.createRow", "Tong luong > 0 ");
					try {
						// If either value fails to parse, the exception is ignored and
						// maxTongLuong keeps its previous value, which is 0 on a new row.
						maxTongLuong = Integer.parseInt(khuyenmai.tongluong) * Integer.parseInt(khuyenmai.soxuat);
					} catch (Exception e) {
						
					}
					
					textDienGiai.setText(khuyenmai.diengiai + " (Tổng lượng:" + maxTongLuong + ")");
					
					// sanpham is a ";"-separated list of entries shaped "name -- ...". For "A --
					// x;B -- y" this builds rows A and B, each showing only the part before " --
					// ".
					String[] sp = khuyenmai.sanpham.split(";");
					Log.d("KhuyenMaiRow.createRow", "sp.length = " + sp.length);
											
					for(int i = 0; i <  sp.length; i++)
					{
						LinearLayout newRowItem_Up = new LinearLayout(apkmClass.dialog.getContext());
						newRowItem_Up.setLayoutParams(spRowParams);
						newRowItem_Up.setBackgroundColor(Color.parseColor("#FFFFFF"));
						layoutSpList.addView(newRowItem_Up);
	
						String ten = sp[i].split(" -- ")[0];
						// The whole allowance goes to the first product and every other product
						// starts at 0. With a cap of 30, row A shows "30" and row B shows "0".
						String sl = i == 0 ? String.valueOf(Math.round(maxTongLuong)) : "0";
						
						Log.d("KhuyenMaiRow.createRow", "sp[" + i + "] = " + sp[i]);
						Log.d("KhuyenMaiRow.createRow", "ten = " + ten);
						Log.d("KhuyenMaiRow.createRow", "sl = " + sl);
	
						LinearLayout.LayoutParams tenparams= new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.FILL_PARENT,0.6F );
						LinearLayout.LayoutParams soluongparams= new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.FILL_PARENT,0.2F );
						LinearLayout.LayoutParams quydoiparams= new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.FILL_PARENT,0.2F );
						
						final TextView textTenDaiDien = new TextView(apkmClass.dialog.getContext());
						textTenDaiDien.setLayoutParams(tenparams);
						textTenDaiDien.setId(200001);
						textTenDaiDien.setTextColor(Color.BLACK);
						textTenDaiDien.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						textTenDaiDien.setGravity(Gravity.CENTER_VERTICAL);
						textTenDaiDien.setText(
											   		ten
											   	 );
						textTenDaiDien.setBackgroundResource(R.drawable.btn_color);
						newRowItem_Up.addView(textTenDaiDien);
						spTenList.add(textTenDaiDien);
						
						 EditText txtSoluong = new EditText(apkmClass.dialog.getContext());
						 txtSoluong.setLayoutParams(soluongparams);
						 txtSoluong.setId(200002);
						 txtSoluong.setGravity(Gravity.RIGHT);
						 txtSoluong.setInputType(InputType.TYPE_CLASS_NUMBER);
						 txtSoluong.setText(sl);
						 newRowItem_Up.addView(txtSoluong);		
						 
						spSlList.add(txtSoluong);
					}
					
					Log.d("KhuyenMaiRow.createRow", "spTenList.size = " + spTenList.size());
					Log.d("KhuyenMaiRow.createRow", "spSlList.size = " + spSlList.size());
				}
				layoutSpList.refreshDrawableState();
	        }
	     
	      


		layoutKm.refreshDrawableState();
		apkmClass.mainLayout.refreshDrawableState();
	}

	/**
	 * The constructor has already attached layoutKm to the dialog's mainLayout. Android's addView
	 * throws for a child that already has a parent, and any exception here is ignored, so the row
	 * stays where it is.
	 */
	public void addTo(LinearLayout layout){
		try
		{
			layout.addView(layoutKm);
		} catch (Exception e)
		{}
	}

	/**
	 * Re-reads the model after a swap. Setting the set count fires the watcher, which clamps it
	 * against the new promotion's soxuat and stores it back in sosuatNhap.
	 */
	public void refresh(){
		
		EditSoXuatNhap.setText("" + khuyenmai.sosuatNhap);
		EditSoXuatNhap.setSelection(EditSoXuatNhap.getText().length());

		textStt.setText( String.valueOf(khuyenmai.STT + 1));
		textDienGiai.setText(khuyenmai.diengiai);
	}
	 
	/**
	 * Validates the entries without changing the model, and returns true for a row that is in
	 * neither mode.
	 */
	public boolean checkTongLuong()
	{
		if (batkytrong)
		{
			int tongluong = 0;
			
			// Only the whole part of each entry counts, and text that will not parse counts as 0.
			// With a cap of 30, entries "20" and "15" give 35 and return false, while "12.7"
			// counts as 12.
			for (int i = 0; i < spSlList.size(); i++)
			{
				String txt = spSlList.get(i).getText().toString();
				int a = 0;
				try {
					a = (int)Double.parseDouble(txt);
				} catch (Exception e) {
					
				}
				tongluong += a;
			}
			
			if (tongluong > maxTongLuong)
			{
				return false;
			}
			
			return true;
		}
		
		else if (this.lixi)
		{
			double sotientoida = 0;
			double sotientoithieu = 0;
			double sotiennhap  = 0;
			
					
			// The same min and max bounds apply to every set, and both bounds are inclusive. With
			// "100->500", an amount of 100 passes and 50 fails.
			for (int i = 0; i < spSlList.size(); i++)
			{
				sotientoida = 0;
				sotientoithieu = 0;
				sotiennhap = Model.parseDouble(spSlList.get(i).getText().toString());
				String sotienkm = khuyenmai.tongluong;
				String[] a = sotienkm.split("->");
				sotientoithieu = Model.parseDouble(a[0]);
				sotientoida = Model.parseDouble(a[1]); 
				
				if (sotiennhap < sotientoithieu || sotiennhap > sotientoida)
				{
					return false;
				}
			}
		return true;
		}
		
		return true;
	}

	/**
	 * Copies the user's entries into the promotion, in whichever mode createRow last built.
	 */
	public void updateKhuyenMai() {
		if (khuyenmai != null )
		{
			String selectedSanPhamText = "";
			if (this.batkytrong)
			{	
				int soluong;
				for (int i = 0; i < spTenList.size(); i++)
				{
					// -1 marks a field that did not parse, so empty or non-numeric entries are
					// left out while an explicit 0 is kept.
					soluong = -1;
					String txt = spSlList.get(i).getText().toString();
					try {
						soluong = (int)Double.parseDouble(txt);
					} catch (Exception e) {
						
					}
									
					if (soluong >= 0)
						selectedSanPhamText += spTenList.get(i).getText().toString() + " -- " + soluong + ";" ;
				}
				
				// Drops the trailing ";", so A 20, B empty and C 10 give "A -- 20;C -- 10".
				if (selectedSanPhamText.length() > 0)
					selectedSanPhamText = selectedSanPhamText.substring(0, selectedSanPhamText.length() - 1);
				
				this.khuyenmai.sanphamSelected = selectedSanPhamText;
			}
			
			else if (this.lixi)
			{
				double sotien =0 ;
				// With no amount fields at all, the stored total is "0".
				if(spSlList.size()<=0){
					selectedSanPhamText = "0";
				}
				for (int i = 0; i < spSlList.size(); i++)
				{
					sotien = Model.parseDouble(spSlList.get(i).getText().toString());
					// Only positive amounts are written, joined by "&" in Java's double text form,
					// so 100 and 200 give "100.0&200.0".
					if(sotien >0){
					if(i < (spSlList.size()-1)){
						selectedSanPhamText += sotien+"&";
					} else{
						selectedSanPhamText += sotien;
					}
					}
				
				}
				
				this.khuyenmai.tongtien = selectedSanPhamText;
			}
		}
		// The skip choice is recorded in every mode, including checkDung mode where the check box
		// is hidden.
		if(khuyenmai != null){
			khuyenmai.setKhongLayCTKM(cbKhongLayCTKM.isChecked());
		}
	 }
	 
}
