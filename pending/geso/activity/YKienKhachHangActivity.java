package geso.activity;

// TEMPORARY: stands for the screen its issue writes; delete this file then.
public class YKienKhachHangActivity extends android.app.Activity {
}
