package geso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import geso.activity.MainActivity;
import geso.best.pdaichnhannew.R;

import org.junit.Test;

public class LoginActivityTest extends AppTest {
	@Test
	public void logsInAndShowsTheDistributor() {
		MainActivity main = login();
		assertEquals("tdv01", server.last("DangNhap").params.get("username"));
		assertEquals("100", server.last("getNhaPhanPhoiList").params.get("ddkdId"));
		until(() -> ((TextView) main.findViewById(R.id.textTitle)).getText().toString().contains("NPP Một"));
	}
}
