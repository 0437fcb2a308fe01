/*
 * Holds the list by reference, not as a copy, so later changes to it show through. Every KhachHang
 * in it must itself be serializable.
 */
package geso.info;

import geso.model.KhachHang;

import java.io.Serializable;
import java.util.List;

/** Wraps the customer list so MainActivity can keep it in its saved state. */
public class KhachHangList implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<KhachHang> khList;

	public KhachHangList(List<KhachHang> khList) {
		this.khList = khList;
	}
}
