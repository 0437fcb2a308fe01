/*
 * Holds one row as strings: pk_seq and diengiai from either constructor, and loaivitri from the
 * three-argument one or else "0". chitiet, tratien and vat keep their defaults until assigned, and
 * checked starts false.
 */
package geso.model;

import java.io.Serializable;

public class DataRs implements Serializable{
    public String pk_seq = "";
    public String diengiai = "";
    public String loaivitri = "0";
    public String chitiet = "";
    public String tratien = "0";
    String vat = "";
    public boolean checked = false;
    static final String NAMESPACE = "http://tempuri.org/";

    public DataRs(String pk_seq, String diengiai) {
        super();
        this.pk_seq = pk_seq;
        this.diengiai = diengiai;
    }

    public DataRs(String pk_seq, String diengiai, String loaivitri) {
        super();
        this.pk_seq = pk_seq;
        this.diengiai = diengiai;
        this.loaivitri = loaivitri;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }


}
