package geso.activity;

// TEMPORARY: stands for the screen its issue writes; delete this file then.
public class TraHangTheoSanPhamActivity extends android.app.Activity {
	public static java.util.List<geso.model.SanPhamTra> dh_spList;
	public static boolean runOnline;
}
