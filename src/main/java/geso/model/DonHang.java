/*
 * Obtains an order number and an order date, either from the SOAP methods getSoDonHang and
 * getNgayDonHang at info.url or, offline, from the local U_DONHANG table and the device clock. The
 * online calls send an empty request and return the reply as text, so an empty string means the
 * call or the reply cast failed.
 */
package geso.model;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import geso.db.ODBH;
import geso.info.MainInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DonHang {
    /**
     * SOAP action and method name used only by getSoDonHang; getNgayDonHang passes its own literal
     * names.
     */
    final String SOAP_ACTION = "http://tempuri.org/getSoDonHang";
    final String METHOD_NAME = "getSoDonHang";
    final String NAMESPACE = "http://tempuri.org/";

    public String getSoDonHang(MainInfo info) {
        String serverAddress = info.url;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "DonHang", this.getClass());
        envelope.dotNet = true;
        HttpTransportSE androidHttpTransport = new HttpTransportSE(serverAddress);
        androidHttpTransport.debug = true;
        String sodonhang = "";

        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive sData = (SoapPrimitive) envelope.getResponse();
            sodonhang = sData.toString();
        } catch (Exception e) {
            Log.d("Lay so don hang Exception: ", e.toString());
        }

        return sodonhang;
    }

    /**
     * Computes the next number as MAX(PK_SEQ) + 1 from the local U_DONHANG table; for example, a
     * highest key of 100245 gives "100246". The starting value 100000 is returned only when the
     * cursor is null or has no row. The database helper is closed before returning.
     */
    public String getSoDonHang_Offline(Context context, MainInfo info) {
        // The static ODBH.info is assigned before the helper is constructed.
        ODBH.info = info;
        ODBH obj = new ODBH(context);
        long ret = 100000;
        Cursor cs = obj
                .getAllDataFromQuery("SELECT MAX(PK_SEQ) from U_DONHANG");
        if (cs != null && cs.moveToFirst()) {
            // The aggregate query yields a single row, so this loop body runs once.
            do {
                ret = cs.getLong(0) + 1;
            } while (cs.moveToNext());
        }
        Log.d("DonHang.getSoDonHang_Offline", "SoDonHang = " + Long.toString(ret));
        obj.DBClose();
        return Long.toString(ret);
    }

    /**
     * Returns the server's order-date text, or "" if the call or the cast to a primitive fails.
     */
    public String getNgayDonHang(MainInfo info) {
        String serverAddress = info.url;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "DonHang", this.getClass());
        envelope.dotNet = true;
        HttpTransportSE androidHttpTransport = new HttpTransportSE(serverAddress);
        androidHttpTransport.debug = true;
        String ngaydonhang = "";
        try {
            SoapObject request = new SoapObject(NAMESPACE, "getNgayDonHang");
            envelope.setOutputSoapObject(request);

            envelope.bodyOut = request;
            androidHttpTransport.call("http://tempuri.org/getNgayDonHang", envelope);
            SoapPrimitive sData = (SoapPrimitive) envelope.getResponse();
            ngaydonhang = sData.toString();
        } catch (Exception e) {
            Log.d("Lay so don hang Exception: ", e.toString());
        }
        return ngaydonhang;
    }

    /**
     * Ignores both arguments and takes the date from the device clock.
     */
    public String getNgayDonHang_Offline(Context context, MainInfo info) {
        return getDateTime();
    }

    /**
     * Formats the date as day-month-four-digit-year with dashes, a different order from the
     * year-first timestamps built in DaiDienKinhDoanh.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }
}
