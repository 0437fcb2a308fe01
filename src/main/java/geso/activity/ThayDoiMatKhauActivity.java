/*
 * Password-change form for the current staff member, using the `info` inherited from
 * `RootActivity`. `OnClick` checks the three fields in order and stops at the first problem with a
 * notice. It then sends `ddkdId`, the old and new passwords and a fixed build tag to the
 * `DDKD_ThayDoiMatKhau` call through `MyAsyncTask`. When the call succeeds, the server's reply
 * text is shown in a notice.
 */
package geso.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import geso.best.pdaichnhannew.R;
import geso.model.Model;
import geso.util.GetResponse;
import geso.util.MyAsyncTask;

import java.util.LinkedHashMap;
import java.util.Map;

public class ThayDoiMatKhauActivity extends RootActivity {
    
    TextView tvTenDangNhap = null;
    
    EditText txtMatKhauCu;
    EditText txtMatKhauMoi;
    EditText txtMatKhauMoiConf;
    
    Button btnSave;
    Button btnBack;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thaydoimatkhau);
        
        tvTenDangNhap = (TextView)findViewById(R.id.tvTenDangNhap);
        
        txtMatKhauCu = (EditText)findViewById(R.id.txtMatKhauCu);
        txtMatKhauMoi = (EditText)findViewById(R.id.txtMatKhauMoi);
        txtMatKhauMoiConf = (EditText)findViewById(R.id.txtMatKhauMoiConf);
        
        btnSave = (Button)findViewById(R.id.btnSave);
    	btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnClick();
			}
		});    	
    	btnBack = (Button)findViewById(R.id.btnBack);
    	btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ThayDoiMatKhauActivity.this.finish();
			}
		});
        
    }
    /**
     * Checks run in a fixed order, so only the first failing rule is reported per tap.
     */
    private void OnClick() {
    	String matkhaucu = txtMatKhauCu.getText().toString();
    	String matkhaumoi = txtMatKhauMoi.getText().toString();
    	String matkhaumoiconf = txtMatKhauMoiConf.getText().toString();
    	
    	// A value of only spaces counts as empty, but a value that passes is sent untrimmed.
    	if(matkhaucu==null || matkhaucu.trim().length()==0) {
    		Model.ThongBao(this, "Thông Báo", "Bạn chưa nhập mật khẩu cũ");
    		return;
    	}
    	
    	if(matkhaumoi==null || matkhaumoi.trim().length()==0) {
    		Model.ThongBao(this, "Thông Báo", "Bạn chưa nhập mật khẩu mới");
    		return;
    	}
    	
    	if(matkhaumoiconf==null || matkhaumoiconf.trim().length()==0) {
    		Model.ThongBao(this, "Thông Báo", "Bạn chưa nhập xác nhận mật khẩu mới");
    		return;
    	}
    	
    	// The comparison is exact, so "abc " and "abc" count as different.
    	if(!matkhaumoi.equals(matkhaumoiconf)) {
    		Model.ThongBao(this, "Thông Báo", "Mật khẩu mới và Xác nhận mật khẩu không trùng nhau");
    		return;
    	}
    	
    	Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("ddkdId", info.ddkdId);
		data.put("matkhaucu", matkhaucu);
		data.put("matkhaumoi", matkhaumoi);
		// The same fixed build tag is sent with every request.
		data.put("buildVersion", "FiRe-2017-12-27");
    	MyAsyncTask lichBaoTask = new MyAsyncTask(info, data, "DDKD_ThayDoiMatKhau",true, this);
    	lichBaoTask.setOnResultsListener(new GetResponse()
    	{
    		public void getData(String response, boolean status)
    		{
    			Log.d("Response", "----------" + response);
    			String rsp = response;
    			
    			// When `status` is false nothing is shown here, and the form keeps its entered
    			// values.
    			if (status)
    			{
    				// The reply is shown as received, whether the server accepted or rejected the
    				// change.
    				Model.ThongBao(ThayDoiMatKhauActivity.this, "Thông Báo", rsp);
    			}
    			
    		}
    	});
    	lichBaoTask.execute();
    }
}
