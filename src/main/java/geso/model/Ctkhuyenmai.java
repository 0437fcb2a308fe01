/*
 * Holds one promotion scheme's details as mostly string fields with getters and setters, plus a
 * separate set of TL fields that have their own text form. The static getTichLuyConLai works from
 * the fixed list tongloaiTICHLUYlist and returns the codes not present in a given array. toString
 * dumps nearly every field, while toStringTichLuy outputs only the six TL fields under the keys
 * scheme, loai, vat, tienthue, chietkhau and thanhtien.
 */
package geso.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Ctkhuyenmai{


	private boolean khongLayCTKM;
	
	private String sanphamSudung = "";
	
	public String giauudai = "";
	public String isCtkmUuDai = "";
	
	public String vatTL = "";
	public String tienthueTL = "";
	public String chietkhauTL = "";
	public String thanhtienTL = "";
	public String schemeTL = "";
	public String loaiTL = "";
	
	/**
	 * Three fixed codes; getTichLuyConLai copies them into a new list, so that method does not
	 * change this array.
	 */
	public static final String[] tongloaiTICHLUYlist = new String[] { "CT10", "CQB10", "CQX10" };
	
	public String thongBao = "";
	
	/**
	 * Returns a new list of the codes from tongloaiTICHLUYlist that do not appear in the argument,
	 * in their original order; for example {"CT10", "X"} yields [CQB10, CQX10]. Unknown codes are
	 * ignored, and a repeated code is harmless because the list holds each code once. The array
	 * must not be null.
	 */
	public static List<String> getTichLuyConLai(String[] tichluycungdonhang)
	{
		List<String> list = new ArrayList<String>();
		
		Collections.addAll(list, tongloaiTICHLUYlist);
		
		for (String lp : tichluycungdonhang )
		{
			int pos = list.indexOf(lp);
			if (pos >= 0) list.remove(pos);
		}
		
		// Logs each remaining code and does not affect the result.
		for (int i = 0; i < list.size(); i++)
			 Log.d("ctkhuyenmai.getTichLuyCOnLai", " -> " + list.get(i) );
		
		return list;
	}
	
	/**
	 * Public and not read by any method here except toString.
	 */
	public int sosuatNhap = 1;
	public boolean error = false;
	
	public boolean isKhongLayCTKM()
	{
		return khongLayCTKM;
	}
	public void setKhongLayCTKM(boolean _khongLayCTKM)
	{
		this.khongLayCTKM = _khongLayCTKM;
	}
	
	public String getSanphamSudung()
	{
		return this.sanphamSudung;
	}
	public void setSanphamSudung(String s)
	{
		this.sanphamSudung = s;
	}

	public String getGiauudai()
	{
		return this.giauudai;
	}
	public void setGiauudai(String s)
	{
		this.giauudai = s;
	}
	
	public String getIsCtkmUuDai()
	{
		return this.isCtkmUuDai;
	}
	public void setIsCtkmUuDai(String is)
	{
		this.isCtkmUuDai = is;
	}

	/**
	 * STT starts at -1 and loaict at "1", while the other string fields start empty rather than
	 * null, so unset values read back as "".
	 */
	public int STT = -1;
	public String	scheme = "";
	public String diengiai = "";
	public String	soxuat = "";
	public String	loai = "";
	public String	hinhthuc = "";
	public String	tongluong = "";
	public String	tongtien = "";
	public String chonsanpham = "";
	public String dungsanpham = "";
	public String tkmId = "";
	
	// additional info - of the CTKM
	public String sanpham = "";
	public String sanphamTen = "";
	public String sanphamSelected = "";
	public int thutuSort = 0;
	public String loaict = "1";
	
	// to String offline tich luy
	public String toStringTichLuy()
	{
		// Builds a brace-wrapped list of key: 'value' pairs from the TL fields only; for example
		// schemeTL S1 and loaiTL CT10 start it as Ctkhuyenmai {scheme: 'S1', loai: 'CT10', ...
		return "Ctkhuyenmai {" 
				+ "scheme: '" + this.schemeTL + "', "
				+ "loai: '" + this.loaiTL + "', "
				+ "vat: '" + this.vatTL + "', "
				+ "tienthue: '" + this.tienthueTL + "', "
				+ "chietkhau: '" + this.chietkhauTL + "', "
				+ "thanhtien: '" + this.thanhtienTL + "'}";
		
	}
	
	public String getScheme() {
		return scheme;
	}
	public void setScheme(String scheme) {
		this.scheme = scheme;
	}
	public String getDienGiai() {
		return diengiai;
	}
	public void setDienGiai(String diengiai) {
		this.diengiai = diengiai;
	}
	public String getLoai() {
		return loai;
	}
	public void setLoai(String loai) {
		this.loai = loai;
	}
	public String getHinhthuc() {
		return hinhthuc;
	}
	public void setHinhthuc(String hinhthuc) {
		this.hinhthuc = hinhthuc;
	}
	public String getTongluong() {
		return tongluong;
	}
	public void setTongluong(String tongluong) {
		this.tongluong = tongluong;
	}
	public String getTongtien() {
		return tongtien;
	}
	public void setTongtien(String tongtien) {
		this.tongtien = tongtien;
	}

	/**
	 * The Sanpham2 accessors read and write the sanpham, sanphamSelected, sanphamTen, dungsanpham
	 * and chonsanpham fields, whose names differ from the accessor names.
	 */
	public String getSanpham2() {
		return sanpham;
	}
	public void setSanpham2(String sanpham) {
		this.sanpham = sanpham;
	}
	
	public String getSanpham2Selected() {
		return sanphamSelected;
	}
	public void setSanpham2Selected(String sanphamSelected) {
		this.sanphamSelected = sanphamSelected;
	}
	
	public int getSTT() {
		return STT;
	}
	public void setSTT(int STT) {
		this.STT = STT;
	}
	public String getSanpham2Ten() {
		return sanphamTen;
	}
	public void setSanpham2Ten(String sanphamTen) {
		this.sanphamTen = sanphamTen;
	}
	public String getSoxuat()
	{
		return soxuat;
	}
	public void setSoxuat(String soxuat)
	{
		this.soxuat = soxuat;
	}

	public int getThutuSort() {
		return thutuSort;
	}
	public void setThutuSort(int thutuSort) {
		this.thutuSort = thutuSort;
	}
	
	public String getDungSanpham2() {
		return dungsanpham;
	}
	public void setDungSanpham2(String dungsanpham) {
		this.dungsanpham = dungsanpham;
	}

	public String getChonSanpham2() {
		return chonsanpham;
	}
	public void setChonSanpham2(String chonsanpham) {
		this.chonsanpham = chonsanpham;
	}
	public String getTkmId() {
		return tkmId;
	}
	public void setTkmId(String tkmId) {
		this.tkmId = tkmId;
	}
	public String getLoaiCT() {
		return loaict;
	}
	public void setLoaiCT(String loaict) {
		this.loaict = loaict;
	}
	
	public String getThongBao() {
		return thongBao;
	}
	public void setThongBao(String thongBao) {
		this.thongBao = thongBao;
	}
	
	@Override
	public String toString() {
		// Includes the private sanphamSudung but not khongLayCTKM.
		return "Ctkhuyenmai{" +
			       "STT=" + STT +
			       ", scheme='" + scheme + '\'' +
			       ", diengiai='" + diengiai + '\'' +
			       ", soxuat='" + soxuat + '\'' +
			       ", loai='" + loai + '\'' +
			       ", hinhthuc='" + hinhthuc + '\'' +
			       ", tongluong='" + tongluong + '\'' +
			       ", tongtien='" + tongtien + '\'' +
			       ", chonsanpham='" + chonsanpham + '\'' +
			       ", dungsanpham='" + dungsanpham + '\'' +
			       ", tkmId='" + tkmId + '\'' +
			       ", sanpham='" + sanpham + '\'' +
			       ", sanphamTen='" + sanphamTen + '\'' +
			       ", sanphamSelected='" + sanphamSelected + '\'' +
			       ", thutuSort=" + thutuSort +
			       ", loaict='" + loaict + '\'' +
			       ", giauudai='" + giauudai + '\'' +
			       ", isCtkmUuDai='" + isCtkmUuDai + '\'' +
			       ", vatTL='" + vatTL + '\'' +
			       ", tienthueTL='" + tienthueTL + '\'' +
			       ", chietkhauTL='" + chietkhauTL + '\'' +
			       ", thanhtienTL='" + thanhtienTL + '\'' +
			       ", schemeTL='" + schemeTL + '\'' +
			       ", loaiTL='" + loaiTL + '\'' +
			       ", sosuatNhap=" + sosuatNhap +
			       ", error=" + error +
			       ", sanphamSudung='" + sanphamSudung + '\'' +
			       ", thongbao='" + thongBao + '\'' +
			       '}';
	}
   
}
