/*
 * Holds one row of a product picker: the code, the label and the tick state, which is the only
 * field that can change after construction. The longer constructor adds the price text, the
 * product code and the unit for the order screen.
 */
package geso.model;

/**
 * One row of a product picker: the product code, the label shown next to the check box and
 * whether it is ticked. The order screen also shows the price text, the code and the unit (the
 * stock it passes is not shown by the picker, so it is not kept).
 */
public class States {
	private String code = "";
	private String name = "";
	private boolean selected = false;
	private String gia = "";
	private String masp = "";
	/**
	 * The unit is public and has no getter, unlike the other fields.
	 */
	public String donvi = "";

	public States(String code, String name, boolean selected) {
		this.code = code;
		this.name = name;
		this.selected = selected;
	}

	/**
	 * The available argument is not stored anywhere. Price, code and unit are copied as given.
	 */
	public States(String code, String name, boolean selected, String gia, String available, String masp, String donvi) {
		this(code, name, selected);
		this.gia = gia;
		this.masp = masp;
		this.donvi = donvi;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * This is the only setter, so a row's other values stay as they were built.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getGia() {
		return gia;
	}

	public String getMasp() {
		return masp;
	}
}
