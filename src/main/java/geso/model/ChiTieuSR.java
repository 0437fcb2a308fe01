/*
 * Groups five string fields. npp() is the one method here that returns a field; the other getters,
 * getAll and toHTML return null, and the setters store nothing.
 */
package geso.model;

import java.util.List;

public class ChiTieuSR {
	
	
	String npp, ddkd, donhang, songaylamviec, songaythucte;
	
	public ChiTieuSR() {
	}

	public void setNpp(String npp) {
	}

	public String getDdkd() {
		return null;
	}

	public void setDdkd(String ddkd) {
	}

	public String getNhomsanpham() {
		return null;
	}

	public void setNhomsanpham(String nhomsanpham) {
	}

	public String getSanluong() {
		return null;
	}

	public void setSanluong(String sanluong) {
	}

	public String getDonhang() {
		return null;
	}

	public void setDonhang(String donhang) {
	}

	public String getSongaylamviec() {
		return null;
	}

	public void setSongaylamviec(String songaylamviec) {
	}

	public String getSongaythucte() {
		return null;
	}

	public void setSongaythucte(String songaythucte) {
	}

	public List<ChiTieu> getAll(String ddkdId, String top, String nhomSP, String nppId)
	{
		
		return null;
	}
	
	public String toHTML()
	{
		
		return null;
	}

	/**
	 * Returns npp, which stays null because no method here assigns it.
	 */
	public String npp() {
		return npp;
	}

}
