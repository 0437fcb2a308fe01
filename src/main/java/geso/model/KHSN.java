/*
 * A plain holder of three strings, each starting as "" so getters return non-null until a setter
 * is given null. No format is checked.
 */
package geso.model;

/** A customer with a birthday near today: name, day of the month and birth date. */
public class KHSN {
	private String name = "", date = "", ngaysinh = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getNgaysinh() {
		return ngaysinh;
	}

	public void setNgaysinh(String ngaysinh) {
		this.ngaysinh = ngaysinh;
	}
}
