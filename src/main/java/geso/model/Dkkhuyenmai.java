/*
 * A plain holder with getters and setters. Values are kept exactly as given, as strings; nothing
 * here parses or checks them. dkkmId has a setter but no getter, so it cannot be read back through
 * this class.
 */
package geso.model;

/**
 * One promotion condition met by an order in the offline promotion engine (KhuyenMai): its
 * programme, condition id, operator (pheptoan "2" adds the set counts of two conditions, other
 * values keep the smaller), the number of sets earned and the order value under the condition.
 * Every field starts as "" and TonggiatriCK as "0", because the engine reads them before any
 * setter and parses TonggiatriCK even when no value row was found.
 */
public class Dkkhuyenmai {
	private String ctkmId = "";
	private String scheme = "";
	private String loaict = "";
	private String dkkmId = "";
	private String pheptoan = "";
	private String soxuat = "";
	private String tonggiatriCK = "0";

	public Dkkhuyenmai() {
	}

	public String getCtkmId() {
		return ctkmId;
	}

	public void setCtkmId(String ctkmId) {
		this.ctkmId = ctkmId;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getLoaict() {
		return loaict;
	}

	public void setLoaict(String loaict) {
		this.loaict = loaict;
	}

	public void setDkkmId(String dkkmId) {
		this.dkkmId = dkkmId;
	}

	public String getPheptoan() {
		return pheptoan;
	}

	public void setPheptoan(String pheptoan) {
		this.pheptoan = pheptoan;
	}

	public String getSoxuat() {
		return soxuat;
	}

	/**
	 * Passing null here replaces the "" default, and a null then reaches any reader that relies on
	 * the non-null start.
	 */
	public void setSoxuat(String soxuat) {
		this.soxuat = soxuat;
	}

	public String getTonggiatriCK() {
		return tonggiatriCK;
	}

	/**
	 * The same applies to "0": a null or non-numeric text set here reaches the engine's parse
	 * unchanged.
	 */
	public void setTonggiatriCK(String tonggiatriCK) {
		this.tonggiatriCK = tonggiatriCK;
	}
}
