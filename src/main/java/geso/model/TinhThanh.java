/*
 * Holds a TinhthanhId and TenTinhthanh pair set through the constructor.
 */
package geso.model;

public class TinhThanh 
{

	public String TinhthanhId = "";
	public String TenTinhthanh = "";
	
	public TinhThanh(String tinhthanhId, String tenTinhthanh) {
		super();
		TinhthanhId = tinhthanhId;
		TenTinhthanh = tenTinhthanh;
	}
}
