/*
 * Shows the sync-log entries returned by `NhatKyDongBo.getList` for the inherited `info`, one
 * table row per entry. `TaiNhatKy` shows a progress dialog and loads `nkList` on a worker thread.
 * It then posts message 1 to `handler`, which runs on the main thread and calls `TaoGiaoDien` to
 * rebuild the rows before closing the dialog. `nkList` is the state shared between the two
 * threads; it is written before the message is sent and read only in the handler. Each row shows
 * the ID, timestamp, title, a read-only success checkbox and the message.
 */
package geso.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.NhatKyDongBo;

import java.util.List;

public class NhatKyDongBoActivity extends RootActivity {
	Button btnBack;
	TableLayout mainLayout;	
	
	List<NhatKyDongBo> nkList;
	
	/**
	 * Rows alternate background colours by index: even rows use `ROW_BG_COLOR1`, odd rows
	 * `ROW_BG_COLOR2`.
	 */
	int ROW_BG_COLOR1 = Color.parseColor("#F7F7F7");
	int ROW_BG_COLOR2 = Color.parseColor("#F0F0F0");
	int ROW_BG_COLOR3 = Color.parseColor("#EEEEEE");
	int ROW_BG_COLOR4 = Color.parseColor("#CCCCCC");
	
	int ROW_TEXT_COLOR = Color.parseColor("#000000");
	int ROW_TEXT_COLOR2 = Color.parseColor("#0000FF");
	int ROW_TEXT_COLOR4 = Color.parseColor("#FFFFFF");
	int FONT_SIZE = 16;
	
	int TAB_SELECTED_COLOR = Color.parseColor("#FAFAFA");
	int TAB_UNSELECTED_COLOR = Color.parseColor("#EEEEEE");
	int selection = 0;
	
	public LinearLayout tab1Layout;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nhatkydongbo);
		
		mainLayout = (TableLayout) findViewById(R.id.mainLayout);

		tab1Layout = (LinearLayout) findViewById(R.id.tab1Layout);
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				finish();
			}
		});

		TaiNhatKy();
	
	}
	
	private void TaiNhatKy()
	{
		// The dialog opened here is closed in `handler` once the worker reports back.
		showDialog("Xử lý", "Đang tải thông tin, vui lòng đợi...");
		final Activity activity = this;
		Thread thread = new Thread(){			
		    public void run(){
		    	// A looper is prepared on the worker thread. Because `quit` is called before
		    	// `loop`, `loop` returns at once and the thread ends right after posting its
		    	// message.
		    	Looper.prepare();
		    	
		    	nkList = NhatKyDongBo.getList(activity, info);
				// Message 1 means the data is ready; the handler redraws on message 0 or 1.
				handler.sendEmptyMessage(1);            						
				Looper.myLooper().quit();
		    	Looper.loop(); 
		    }
	    }; 
	    thread.start();
	}
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * `handleMessage` runs there and may touch views.
	 */
	private Handler handler = new Handler(){        
	    public void handleMessage(Message msg) {        
	    	if(msg.what == 0 || msg.what == 1) {
		    	TaoGiaoDien();
	    	}
	    	// The dialog is closed for any message, even one whose `what` triggers no redraw.
	    	closeDialog();
	    }
	};
	
	private void TaoGiaoDien() {
		// Old rows are cleared first, so a reload replaces the table instead of appending to it.
		mainLayout.removeAllViews();
		Log.d("SCREEN WIDTH = ", "" + this.screenWidth);
		// A null or empty list leaves the table empty after the clear above.
		if( nkList != null && nkList.size() > 0) {
			TableRow.LayoutParams rowLayout = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rowLayout.setMargins(1, 2, 1, 0); //left, top, right, bottom
			
			// Column widths of 50, 100 and 150 are given in pixels. These layout objects are
			// created once and shared by every row.
			TableRow.LayoutParams textLayout1 = new TableRow.LayoutParams(50, LayoutParams.FILL_PARENT);
			textLayout1.setMargins(1, 1, 0, 0); //left, top, right, bottom
			TableRow.LayoutParams textLayout1b = new TableRow.LayoutParams(100, LayoutParams.FILL_PARENT);
			textLayout1b.setMargins(1, 1, 0, 0); //left, top, right, bottom
			TableRow.LayoutParams textLayout2 = new TableRow.LayoutParams(150, LayoutParams.FILL_PARENT);
			textLayout2.setMargins(1, 1, 0, 0); //left, top, right, bottom
			
			Log.d("MTLIST.SIZE", "" + nkList.size());
			
			for(int i = 0; i < nkList.size();++i) {
				TableRow row = new TableRow(this);
				row.setBaselineAligned(false);
				
				NhatKyDongBo mt = nkList.get(i);
				Log.d("NhatKyDongBo.getList", mt.toString());
				
				int bg_color;
				// For example, row 0 gets `ROW_BG_COLOR1`, row 1 gets `ROW_BG_COLOR2` and row 2
				// gets `ROW_BG_COLOR1` again.
				if( i % 2 == 0) bg_color = ROW_BG_COLOR1;
				else bg_color = ROW_BG_COLOR2;
				
				row.setBackgroundColor(bg_color);
				row.setLayoutParams(rowLayout);

				TextView tv = createTextView(mt.pk_seq, textLayout1, Gravity.LEFT); 
				row.addView(tv);
				
				tv = createTextView(mt.ngaygio, textLayout1b, Gravity.LEFT); 
				row.addView(tv);
				tv = createTextView(mt.title, textLayout2, Gravity.LEFT); 
				row.addView(tv);
				// The checkbox can be stored in `tv` because `CheckBox` is a subclass of
				// `TextView`; it reuses the 50-pixel layout.
				tv = createCheckBox(mt.success, textLayout1, Gravity.CENTER); 
				row.addView(tv);
				tv = createTextView(mt.message, textLayout2, Gravity.LEFT ); 
				row.addView(tv);
				
				
				mainLayout.addView(row);
			}
			
		} else {
			Log.d("FALSE", "FALSE");
		}
		mainLayout.refreshDrawableState();
	}

	/**
	 * Overload that uses the default black text colour.
	 */
	private TextView createTextView(String message, TableRow.LayoutParams layout, int gravity) {		
		return createTextView(message, layout, gravity, ROW_TEXT_COLOR);
	}
	
	private TextView createTextView(String message, TableRow.LayoutParams layout,int gravity, int text_color) {
		TextView tv = new TextView(this);
		tv.setLayoutParams(layout);
		tv.setPadding(8, 5, 8, 5);
		tv.setGravity(gravity);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setEnabled(true);
		tv.setTextSize(FONT_SIZE);
		tv.setText(message);
		tv.setTextColor(text_color);
		return tv;		
	}
	
	/**
	 * The checkbox is disabled, so it only displays the `success` flag and cannot be toggled.
	 */
	private TextView createCheckBox(boolean success, TableRow.LayoutParams layout, int gravity) {
		CheckBox cb = new CheckBox(this);
		cb.setLayoutParams(layout);
		cb.setPadding(8, 5, 8, 5);
		cb.setGravity(gravity);
		cb.setBackgroundColor(Color.TRANSPARENT);
		cb.setEnabled(false);
		cb.setChecked(success);
		return cb;		
	}
	
}
