/*
 * Holds the route list by reference, not as a copy, so later changes show through, and every
 * Tuyenbanhang in it must itself be serializable for the holder to serialize.
 */
package geso.info;

import geso.model.Tuyenbanhang;

import java.io.Serializable;
import java.util.List;

/** Wraps the route list so MainActivity can keep it in its saved state. */
public class TuyenBanHangList implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<Tuyenbanhang> tbhList;

	public TuyenBanHangList(List<Tuyenbanhang> tbhList) {
		this.tbhList = tbhList;
	}
}
