/*
 * A plain holder for one report row with four string fields. Each field starts empty, so a getter
 * returns null only after a setter has been given null.
 */
package geso.model;

/** One row of the product sales report: code, name, sales and points. */
public class data_BCDSSP {
	private String ma = "", ten = "", ds = "", diem = "";

	public String getMa() {
		return ma;
	}

	public void setMa(String ma) {
		this.ma = ma;
	}

	public String getTen() {
		return ten;
	}

	public void setTen(String ten) {
		this.ten = ten;
	}

	public String getDs() {
		return ds;
	}

	public void setDs(String ds) {
		this.ds = ds;
	}

	public String getDiem() {
		return diem;
	}

	public void setDiem(String diem) {
		this.diem = diem;
	}
}
