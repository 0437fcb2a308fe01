/*
 * Holds the data of one catalog entry: seven string fields and a boolean flag. Values are stored
 * and returned unchanged, either all at once through the eight-argument constructor or one by one
 * through setters. Nothing is validated, so any string may be null.
 */
package geso.model;

public class Catalog {
	private String pd_seq;
	private String ten_catalog;
	private String duongdanServer;
	private String duongdanLocal;
	private String ma_catalog;
	private String tenfile;
	private String dateModife;
	private boolean ispdf;
	/**
	 * Leaves every string null and ispdf false until setters run.
	 */
	public Catalog() {
		super();
	}	
	/**
	 * Argument order matches the field order, pd_seq first and ispdf last; each value is stored as
	 * given.
	 */
	public Catalog(String pd_seq, String ten_catalog, String duongdanServer,
			String duongdanLocal, String ma_catalog, String tenfile,
			String dateModife, boolean ispdf) {
		super();
		this.pd_seq = pd_seq;
		this.ten_catalog = ten_catalog;
		this.duongdanServer = duongdanServer;
		this.duongdanLocal = duongdanLocal;
		this.ma_catalog = ma_catalog;
		this.tenfile = tenfile;
		this.dateModife = dateModife;
		this.ispdf = ispdf;
	}
	/**
	 * The flag is read through a method named ispdf, the same as the field, so callers must use
	 * this exact name.
	 */
	public boolean ispdf() {
		return ispdf;
	}
	public void setIspdf(boolean ispdf) {
		this.ispdf = ispdf;
	}
	/**
	 * dateModife is kept as plain text and never parsed here, so any format passes through
	 * unchanged.
	 */
	public String getDateModife() {
		return dateModife;
	}
	public void setDateModife(String dateModife) {
		this.dateModife = dateModife;
	}
	public String getTenfile() {
		return tenfile;
	}
	public void setTenfile(String tenfile) {
		this.tenfile = tenfile;
	}
	public String getPd_seq() {
		return pd_seq;
	}
	public void setPd_seq(String pd_seq) {
		this.pd_seq = pd_seq;
	}
	public String getTen_catalog() {
		return ten_catalog;
	}
	public void setTen_catalog(String ten_catalog) {
		this.ten_catalog = ten_catalog;
	}
	public String getDuongdanServer() {
		return duongdanServer;
	}
	public void setDuongdanServer(String duongdanServer) {
		this.duongdanServer = duongdanServer;
	}
	public String getDuongdanLocal() {
		return duongdanLocal;
	}
	public void setDuongdanLocal(String duongdanLocal) {
		this.duongdanLocal = duongdanLocal;
	}
	public String getMa_catalog() {
		return ma_catalog;
	}
	public void setMa_catalog(String ma_catalog) {
		this.ma_catalog = ma_catalog;
	}

	
}
