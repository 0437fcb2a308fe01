/*
 * Holds one id, six choice strings and a traloi string, plus a link back to the owning
 * KhaoSatCauHoi in ksch. All eight strings start empty, so the getters return "" rather than null
 * until a setter passes something else. The loaders in KhaoSatCauHoi fill id and the choices from
 * the DAPAN text; traloi changes only through setTraloi.
 */
package geso.model;

public class KhaoSatDapAn {

	private String id;
	private String luachon1;
	private String luachon2;
	private String luachon3;
	private String luachon4;
	private String luachon5;
	private String luachon6;
	private String traloi;

	/**
	 * Set by the KhaoSatCauHoi loaders; null on a fresh instance.
	 */
	private KhaoSatCauHoi ksch = null;

	final String NAMESPACE = "http://tempuri.org/";

	public KhaoSatDapAn() {
		this.id = "";
		this.luachon1 = "";
		this.luachon2 = "";
		this.luachon3 = "";
		this.luachon4 = "";
		this.luachon5 = "";
		this.luachon6 = "";
		this.traloi = "";
	}

	public void setKsch(KhaoSatCauHoi ksch) {
		this.ksch = ksch;
	}

	public KhaoSatCauHoi getKsch() {
		return this.ksch;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setTraloi(String traloi) {
		this.traloi = traloi;
	}

	public String getTraloi() {
		return this.traloi;
	}
	
	public void setLuaChon1(String luachon1) {
		this.luachon1 = luachon1;
	}

	public String getLuaChon1() {
		return this.luachon1;
	}
	
	public void setLuaChon2(String luachon2) {
		this.luachon2 = luachon2;
	}
	
	public String getLuaChon2() {
		return this.luachon2;
	}
	
	public void setLuaChon3(String luachon3) {
		this.luachon3 = luachon3;
	}
	
	public String getLuaChon3() {
		return this.luachon3;
	}
	
	public void setLuaChon4(String luachon4) {
		this.luachon4 = luachon4;
	}
	
	public String getLuaChon4() {
		return this.luachon4;
	}
	
	public void setLuaChon5(String luachon5) {
		this.luachon5 = luachon5;
	}
	
	public String getLuaChon5() {
		return this.luachon5;
	}
	
	public void setLuaChon6(String luachon6) {
		this.luachon6 = luachon6;
	}
	
	public String getLuaChon6() {
		return this.luachon6;
	}

	/**
	 * ksch is printed by identity hash only. Choice six is not printed.
	 */
	@Override
	public String toString() {

		// Printing ksch through its own toString would loop forever, since KhaoSatCauHoi.toString
		// prints its dapan, which would print ksch again.
		return "KhaoSatDapAn {id:" + this.id + ", traloi:" + this.traloi + 
				", luachon1:" + this.luachon1 + ", luachon2:" + this.luachon2 +
				", luachon3:" + this.luachon3 + ", luachon4:" + this.luachon4 +
				", luachon5:" + this.luachon5 + ", ksch:" + Integer.toHexString(System.identityHashCode(this.ksch)) + "}";
	}

}
