/*
 * Holds six string values for one record, set either all at once through the six-argument
 * constructor or one by one through setters, and read back through matching getters; no value is
 * checked or converted.
 */
package geso.model;

public class CTTL {
	
	private String id;
	private String tenct;
	private String muc;
	private String DStu ;
	private String DSden;
	private String Thuong;
	
	/**
	 * Stores each argument as given, in the order id, tenct, muc, DStu, DSden, Thuong; nulls are
	 * accepted.
	 */
	public CTTL(String id, String tenct,  String muc, String dstu, String DSden, String Thuong)
	{
		this.id =id;
		this.tenct = tenct;
		this.muc = muc;
		this. DStu   = dstu; 
		this.DSden = DSden; 
		this.Thuong = Thuong;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}	
	/**
	 * Leaves all six fields null until a setter runs.
	 */
	public CTTL() {
		
	}
	public String getTenct() {
		return tenct;
	}
	public void setTenct(String tenct) {
		this.tenct = tenct;
	}
	
	public String getMuc() {
		return muc;
	}
	public void setMuc(String muc) {
		this.muc = muc;
	}
	public String getDStu() {
		return DStu;
	}
	public void setDStu(String dSTU) {
		DStu =  dSTU;
	}
	public String getDSden() {
		return DSden;
	}
	public void  setDSden(String dSDEN) {
		DSden =  dSDEN;
	}
	public String getThuong() {
		return Thuong;
	}
	public void setThuong(String Thuong) {
		this.Thuong = Thuong;
	}
	
		
	
}
