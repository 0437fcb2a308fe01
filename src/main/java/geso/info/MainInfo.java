/*
 * A Serializable bag of session fields that screens read and overwrite directly. Every String
 * starts as "" and nppList starts empty, while ddkd, npp, currentKh and khach_hang stay null until
 * some screen sets them. Because DATRALOICAUHOI is static, it is not serialized with the object,
 * so it holds per process rather than per copy passed between screens.
 */
package geso.info;

import geso.model.DaiDienKinhDoanh;
import geso.model.KhachHang;
import geso.model.NhaPhanPhoi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The session passed from screen to screen as the extra "info": the server address, the logged-in
 * sales representative, the chosen distributor and customer, and the current visit's position.
 */
public class MainInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Set once the start-of-day questions are answered; visits and orders wait for it. */
	public static boolean DATRALOICAUHOI = false;

	public String url = "";
	public String ddkdId = "";
	public String TenDangNhap = "";
	public String nppId = "";
	public String khId = "";
	public boolean runOnline = true;
	public boolean thayDoiOnlineOffline = false;

	public DaiDienKinhDoanh ddkd;
	public NhaPhanPhoi npp;
	public List<NhaPhanPhoi> nppList = new ArrayList<NhaPhanPhoi>();
	public KhachHang currentKh;
	public KhachHang khach_hang;

	/** "0"/"1" settings read from conf.inf by MainActivity.initConf. */
	public String Sudungkho = "0";
	public String htspdh = "0";

	public String latDh = "";
	public String longDh = "";
	public String ddkdLat = "";
	public String ddkdLon = "";
	public String address = "";
	public String ktToadoKhMessage = "";
	public String ktToadoKhResult = "";
	public String ngaydonhang = "";
	public String sodonhang = "";
}
