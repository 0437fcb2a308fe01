/*
 * Holds one reply to a notice, with no setters. ThongBao.getTraLoiList builds it after padding the
 * time on the right to at least 19 characters.
 */
package geso.model;

/**
 * One reply to a notice: its text, when it was written (ISO "yyyy-MM-ddTHH:mm:ss...", of which
 * the notice screen shows the first 19 characters) and who wrote it.
 */
public class ThongBaoTraLoi {
	private String noiDung = "";
	private String thoiGian = "";
	private String ten = "";

	public ThongBaoTraLoi(String noiDung, String thoiGian, String ten) {
		this.noiDung = noiDung;
		this.thoiGian = thoiGian;
		this.ten = ten;
	}

	public String getNoiDung() {
		return noiDung;
	}

	public String getThoiGian() {
		return thoiGian;
	}

	public String getTen() {
		return ten;
	}
}
