package geso.activity;

// TEMPORARY: stands for the screen its issue writes; delete this file then.
public class BaoCaoDoPhuSanPhamActivity extends android.app.Activity {
}
