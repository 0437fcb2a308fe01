/*
 * Carries ddkdId, khId, lat, lon and provider as strings and reports them to SOAP web methods at
 * info.url. Some calls go through Model.getResultFromService with parallel name and value arrays.
 * The others build a ksoap2 request by hand, send it over HttpTransportSE and turn the reply into
 * display text or a {result, message} pair. The distance-based calls first parse lat and lon,
 * falling back to 0.0, and measure against info.currentKh. Most failures are caught and returned
 * as message text rather than thrown. The exceptions are getdistanceCustomer and
 * ddkd_getThongBaoChuaDoc, which have no handler around their Model calls.
 */
package geso.model;

import android.util.Log;

import geso.info.MainInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class DaiDienKinhDoanh implements Serializable {
    /**
     * Fixed, so serialized instances stay compatible as long as this value is unchanged.
     */
    private static final long serialVersionUID = 1L;
    private String ddkdId, khId, provider;
    /**
     * lat and lon are public and kept as text. The distance methods parse them, and any unparsable
     * value, including the empty default, counts as 0.0.
     */
    public String lat, lon;
    /**
     * Namespace shared by every hand-built request here; each SOAP action is formed by appending
     * the method name to it.
     */
    static final String NAMESPACE = "http://tempuri.org/";

    /**
     * Starts every field as an empty string, so a default instance is measured as if it were at
     * 0.0, 0.0 in the distance methods.
     */
    public DaiDienKinhDoanh() {
        ddkdId = "";
        khId = "";
        lat = "";
        lon = "";
        provider = "";
    }

    public DaiDienKinhDoanh(String ddkdId, String khId, String lat,
                            String lon, String provider) {
        this.ddkdId = ddkdId;
        this.khId = khId;
        this.lat = lat;
        this.lon = lon;
        this.provider = provider;
    }

    /**
     * Sends a note for this.khId, while ddkdId and nppId come from info rather than from this
     * object. Names and values are matched by position, so both arrays must keep the same order
     * and length. Any exception becomes a string starting with the error prefix instead of
     * propagating.
     */
    public String GhichuViengThamKhachHang(MainInfo info, String ghichu) {
        try {
            String[] param = new String[] { "khId", "ddkdId", "npp_fk",
                    "ghichu",  };
            String[] value = new String[] { this.khId, info.ddkdId, info.nppId,
                    ghichu,};

            return Model.getResultFromService("KhachHang_GhiChuViengTham",
                    info.url, param, value, "DaiDienKinhDoanh","Ghi chú viếng thăm khách hàng", 0);
        } catch (Exception e) {
            Log.d("DaiDienKinhDoanh", "ViengThamKhachHang: Exception Message = "
                    + e.getMessage());
            return "Lỗi:" + e.getMessage();
        }
    }
    /**
     * Works like the plain note call, but also sends this object's lat and lon and the coordinates
     * of info.currentKh, each turned to text by concatenating with an empty string.
     */
    public String GhichuViengThamKhachHangThatBai(MainInfo info, String ghichu) {
        try {
            String[] param = new String[] { "khId", "ddkdId", "npp_fk",
                    "ghichu","lat","lon","Khlat","KHlon"  };
            String[] value = new String[] { this.khId, info.ddkdId, info.nppId,
                    ghichu,this.lat,this.lon,info.currentKh.lat+"",info.currentKh.lon+""};

            return Model.getResultFromService("KhachHang_GhiChuViengThamThatBai",
                    info.url, param, value, "DaiDienKinhDoanh","Ghi chú viếng thăm khách hàng", 0);
        } catch (Exception e) {
            Log.d("DaiDienKinhDoanh", "KhachHang_GhiChuViengThamThatBai: Exception Message = "
                    + e.getMessage());
            return "Lỗi:" + e.getMessage();
        }
    }

    /**
     * Computes the distance from this object's position to info.currentKh and sends it with the
     * raw lat and lon strings, khId, info.ddkdId, provider and info.address. If lat is "abc", it
     * is measured as 0.0 but still sent as "abc".
     */
    public String ViengThamKhachHang(MainInfo info) {
        double lat = 0.0;
        double lon = 0.0;

        // Each coordinate is parsed in its own try, so one bad value does not reset the other.
        try {
            lat = Double.parseDouble(this.lat);
        } catch (Exception e) {
        }

        try {
            lon = Double.parseDouble(this.lon);
        } catch (Exception e) {
        }

        try {
            // distanceCustomer + "" uses Double's text form; for example, 12.5 is sent as "12.5".
            double distanceCustomer = Model.getDistance(lat, lon, info.currentKh.lat, info.currentKh.lon);

            String[] param = new String[] { "lat", "lon", "khId", "ddkdId",
                    "provider", "distanceCustomer", "address" };
            String[] value = new String[] { this.lat, this.lon, this.khId,
                    info.ddkdId, this.provider, distanceCustomer + "", info.address };

            return Model.getResultFromService("KhachHang_ViengThamNew", info.url,
                    param, value, "DaiDienKinhDoanh","Viếng thăm khách hàng",0);
        } catch (Exception e) {
            Log.d("DaiDienKinhDoanh", "ViengThamKhachHang: Exception Message = " + e.getMessage());
            return "Lỗi:" + e.getMessage();
        }
    }

    /**
     * Returns the same distance ViengThamKhachHang sends, without contacting the server.
     * Exceptions from Model.getDistance, or from a null info.currentKh, are not caught here.
     */
    public double getdistanceCustomer(MainInfo info) {
        double lat = 0.0;
        double lon = 0.0;

        try {
            lat = Double.parseDouble(this.lat);
        } catch (Exception e) {
        }

        try {
            lon = Double.parseDouble(this.lon);
        } catch (Exception e) {
        }

        return Model.getDistance(lat, lon, info.currentKh.lat, info.currentKh.lon);
    }

    /**
     * Sends only the computed distance to KhachHang_CheckToaDoChupHinh and returns that call's
     * result. khId appears in the debug log but not in the request.
     */
    public String CheckLocationChupHinh(MainInfo info) {
        double lat = 0.0;
        double lon = 0.0;

        try {
            lat = Double.parseDouble(this.lat);
        } catch (Exception e) {
        }

        try {
            lon = Double.parseDouble(this.lon);
        } catch (Exception e) {
        }

        try {
            double distanceCustomer = Model.getDistance(lat, lon, info.currentKh.lat, info.currentKh.lon);

            Log.d("DaiDienKinhDoanh", "CheckLocationChupHinh: latD" + lat
                    + " lonD " + lon + " info.currentKh.lat "
                    + info.currentKh.lat + " info.currentKh.lon "
                    + info.currentKh.lon + " distanceCustomer "
                    + distanceCustomer + " this.khId " + this.khId);
            String[] param = new String[] { "distanceCustomer" };
            String[] value = new String[] { distanceCustomer + ""};

            return Model.getResultFromService("KhachHang_CheckToaDoChupHinh", info.url,
                    param, value, "DaiDienKinhDoanh","Check toa đô chụp hình",0);
        } catch (Exception e) {
            Log.d("DaiDienKinhDoanh", "CheckLocationChupHinh: Exception Message = " + e.getMessage());
            return "Lỗi:" + e.getMessage();
        }
    }

    /**
     * Sends khId and ddkdId from this object to KhachHang_RoiKhoi. Only a reply of exactly "1"
     * counts as success; any other value, such as "0" or "2", gives the second message. A reply
     * that is not a primitive fails the cast and lands in the catch with the exception text.
     */
    public String RoiKhoiCuaHang(MainInfo info) {
        String serverAddress = info.url;
        final String SOAP_ACTION = NAMESPACE + "KhachHang_RoiKhoi";
        final String METHOD_NAME = "KhachHang_RoiKhoi";

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // dotNet makes ksoap2 encode the parameters in the style .NET web services expect.
        envelope.addMapping(NAMESPACE, "KhachHang_RoiKhoi", DaiDienKinhDoanh.class);
        envelope.dotNet = true;

        // debug keeps the raw request and response text on the transport for inspection.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(serverAddress);
        androidHttpTransport.debug = true;

        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("khId", this.khId);
            request.addProperty("ddkdId", this.ddkdId);
            Log.d("DaiDienKinhDoanh", "RoiKhoiCuaHang: khId = " + this.khId);
            Log.d("DaiDienKinhDoanh", "RoiKhoiCuaHang: ddkdId = " + this.ddkdId);
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            androidHttpTransport.call(SOAP_ACTION, envelope);

            SoapPrimitive sData = (SoapPrimitive) envelope.getResponse();
            String ret = sData.toString();

            if (ret.equals("1")) {
                return "Rời khỏi thành công!";
            } else {
                return "Bạn phải viếng thăm trước khi bấm rời khỏi!";
            }
        } catch (Exception e) {
            Log.d("DaiDienKinhDoanh", "RoiKhoiCuaHang: Exception Message = " + e.getMessage());
            return "Xảy ra lỗi khi cập nhật vị trí!\n(" + e.getMessage() + ")";
        }
    }

    /**
     * Submits this object's coordinates, provider, khId and ddkdId to KhachHang_XacDinhToaDo and
     * maps the numeric reply to a message.
     */
    public String XacDinhToaDoKhachHang(MainInfo info) {
        String serverAddress = info.url;
        final String SOAP_ACTION = NAMESPACE + "KhachHang_XacDinhToaDo";
        final String METHOD_NAME = "KhachHang_XacDinhToaDo";

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "KhachHang_XacDinhToaDo", DaiDienKinhDoanh.class);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(serverAddress);
        androidHttpTransport.debug = true;

        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("lat", this.lat);
            request.addProperty("lon", this.lon);
            request.addProperty("khId", this.khId);
            request.addProperty("ddkdId", this.ddkdId);
            request.addProperty("provider", this.provider);
            Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: lat = " + this.lat);
            Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: lon = " + this.lon);
            Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: khId = " + this.khId);
            Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: ddkdId = " + this.ddkdId);
            Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: provider = " + this.provider);
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            androidHttpTransport.call(SOAP_ACTION, envelope);

            SoapPrimitive sData = (SoapPrimitive) envelope.getResponse();
            String ret = sData.toString();
            int ketQua = 0;

            // A non-numeric reply leaves ketQua at 0, so it falls through to the string checks and
            // finally to the generic failure message.
            try {
                ketQua = Integer.parseInt(ret);
            } catch (Exception e) {
            }
            Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: result = " + ret);
            // Any positive number, for example "7", means success. "-1", "-2" and "-5" each have
            // their own message, while "0", "-3" or text give the failure message.
            if (ketQua > 0) {
                return "Cập nhật vị trí thành công!";
            } else if (ret.equals("-1")) {
                return "Lỗi dữ liệu truyền không đúng định dạng!";
            } else if (ret.equals("-2")) {
                return "Khách hàng này đã được xác định tọa độ trước đây!\nBạn cần liên hệ admin nếu muốn xác định lại tọa độ!";
            } else if (ret.equals("-5")) {
                return "Tọa độ không hợp lệ!";
            }
            else return "Cập nhật vị trí thất bại!";
        } catch (Exception e) {
            Log.d("DaiDienKinhDoanh", "XacDinhToaDoKhachHang: Exception Message = " + e.getMessage());
            return "Xảy ra lỗi khi cập nhật vị trí! :" + e.getMessage();
        }
    }

    // ham cap nhat toa do ddkd
    public String updateLocationDDKD(MainInfo info) {
        // Sends lat, lon and ddkdId to UpdateLocationDDKD and returns the reply text unchanged. A
        // failure returns a fixed message without the exception detail.
        String serverAddress = info.url;
        final String METHOD_NAME = "UpdateLocationDDKD";

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "DaiDienKinhDoanh",
                DaiDienKinhDoanh.class);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(serverAddress);
        androidHttpTransport.debug = true;

        try {
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("lat", this.lat);
            request.addProperty("lon", this.lon);
            request.addProperty("ddkdId", this.ddkdId);
            Log.d("DaiDienKinhDoanh", "updateLocationDDKD: lat = " + this.lat);
            Log.d("DaiDienKinhDoanh", "updateLocationDDKD: lon = " + this.lon);
            Log.d("DaiDienKinhDoanh", "updateLocationDDKD: ddkdId = " + this.ddkdId);
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            androidHttpTransport.call(NAMESPACE + METHOD_NAME, envelope);

            SoapPrimitive sData = (SoapPrimitive) envelope.getResponse();
            String msg = sData.toString();
            Log.d("DaiDienKinhDoanh", "updateLocationDDKD: Return Message = " + msg);
            return msg;
        } catch (Exception e) {
            Log.d("DaiDienKinhDoanh", "updateLocation: Exception Message = " + e.getMessage());
            return "Không thể cập nhật vị trí!";
        }
    }

    public String getDdkdId() {
        return ddkdId;
    }

    public void setDdkdId(String ddkdId) {
        this.ddkdId = ddkdId;
    }

    public String getKhId() {
        return khId;
    }

    public void setKhId(String khId) {
        this.khId = khId;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLong() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * Current device time as year-month-day hour:minute:second on a 24-hour clock, in the default
     * time zone.
     */
    private String getDateTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(cal.getTime());
    }

    // ThayDoiMatKhau
    public static String ThayDoiMatKhau(MainInfo info, String ddkdId,
                                        String matkhaucu, String matkhaumoi) {
        // Static, so ddkdId comes in as a parameter instead of from an instance; the request also
        // carries a fixed buildVersion string.
        String serverAddress = info.url;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "ThayDoiMatKhau", DaiDienKinhDoanh.class);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(serverAddress);
        androidHttpTransport.debug = true;

        String msg = "";

        try {
            SoapObject request = new SoapObject(NAMESPACE, "DDKD_ThayDoiMatKhau");
            request.addProperty("ddkdId", ddkdId);
            request.addProperty("matkhaucu", matkhaucu);
            request.addProperty("matkhaumoi", matkhaumoi);
            request.addProperty("buildVersion", "FiRe-2017-12-27");
            Log.d("DaiDienKinhDoanh.ThayDoiMatKhau", "ddkdId = " + ddkdId);
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            androidHttpTransport.call(NAMESPACE + "DDKD_ThayDoiMatKhau", envelope);

            SoapObject response = (SoapObject) envelope.getResponse();
            // The reply is read as a table: property 1 of the response as the diffgram, its first
            // child as the table, and the MSG column of its first row. A reply of another shape
            // throws on a cast or index, and the catch turns that into message text.
            SoapObject diffgram = (SoapObject) response.getProperty(1);
            SoapObject child = (SoapObject) diffgram.getProperty(0);
            int size = child.getPropertyCount();

            if(size > 0) {
                SoapObject child_i = (SoapObject) child.getProperty(0);
                msg = child_i.getProperty("MSG").toString();
                Log.d("DaiDienKinhDoanh.ThayDoiMatKhau", "Msg = " + msg);
            } else {
                // An empty table yields the error message with "(0 dòng)" appended.
                msg = "Xảy ra lỗi khi cập nhật!\n(" + size + " dòng)";
            }
        } catch (Exception e) {
            Log.d("DaiDienKinhDoanh.ThayDoiMatKhau", "Exception Message = " + e.getMessage());
            msg = "Xảy ra lỗi khi cập nhật!\n("  + e.getMessage() + ")";
        }

        return msg;
    }

    // NghiTrua_BatDau(Nghỉ Trưa - Bắt đầu)
    public String[] NghiTrua_BatDau(MainInfo info) {
        // Calls DDKD_NghiTrua_BatDau for this.ddkdId and returns {RESULT, MSG} from the first row
        // of the reply table. The result is {"0", ""} when the table is empty. On any exception,
        // RESULT is "0" and MSG is the exception message, which can be null.
        String serverAddress = info.url;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "DDKD_NghiTrua_BatDau", DaiDienKinhDoanh.class);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(serverAddress);
        androidHttpTransport.debug = true;

        String msg = "";
        String result = "0";

        try {
            SoapObject request = new SoapObject(NAMESPACE, "DDKD_NghiTrua_BatDau");
            request.addProperty("ddkdId", this.ddkdId);
            request.addProperty("buildVersion", "FiRe-2017-12-27");
            Log.d("DaiDienKinhDoanh.NghiTrua_BatDau", "url = " + info.url);
            Log.d("DaiDienKinhDoanh.NghiTrua_BatDau", "ddkdId = " + this.ddkdId);
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            androidHttpTransport.call(NAMESPACE + "DDKD_NghiTrua_BatDau", envelope);

            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject diffgram = (SoapObject) response.getProperty(1);
            SoapObject child = (SoapObject) diffgram.getProperty(0);
            int size = child.getPropertyCount();
            Log.d("DaiDienKinhDoanh.NghiTrua_BatDau", "result count = " + size);

            if(size > 0) {
                SoapObject child_i = (SoapObject) child.getProperty(0);
                result = child_i.getProperty("RESULT").toString();
                msg = child_i.getProperty("MSG").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The reset matters because the exception may occur after RESULT was already read from
            // the row, for example when MSG is missing.
            result = "0";
            msg = e.getMessage();
        }

        return new String[] { result, msg };
    }

    // NghiTrua_KetThuc(Nghỉ Trưa - Kết thúc)
    public String[] NghiTrua_KetThuc(MainInfo info) {
        // Calls DDKD_NghiTrua_KetThuc, with the same request, the same {RESULT, MSG} contract and
        // the same defaults as NghiTrua_BatDau.
        String serverAddress = info.url;

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.addMapping(NAMESPACE, "DDKD_NghiTrua_KetThuc", DaiDienKinhDoanh.class);
        envelope.dotNet = true;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(serverAddress);
        androidHttpTransport.debug = true;

        String msg = "";
        String result = "0";

        try {
            SoapObject request = new SoapObject(NAMESPACE, "DDKD_NghiTrua_KetThuc");
            request.addProperty("ddkdId", this.ddkdId);
            request.addProperty("buildVersion", "FiRe-2017-12-27");
            Log.d("DaiDienKinhDoanh.NghiTrua_KetThuc", "url = " + info.url);
            Log.d("DaiDienKinhDoanh.NghiTrua_KetThuc", "ddkdId = " + this.ddkdId);
            envelope.setOutputSoapObject(request);
            envelope.bodyOut = request;
            androidHttpTransport.call(NAMESPACE + "DDKD_NghiTrua_KetThuc", envelope);

            SoapObject response = (SoapObject) envelope.getResponse();
            SoapObject diffgram = (SoapObject) response.getProperty(1);
            SoapObject child = (SoapObject) diffgram.getProperty(0);
            int size = child.getPropertyCount();
            Log.d("DaiDienKinhDoanh.NghiTrua_KetThuc", "result count = " + size);

            if(size > 0) {
                SoapObject child_i = (SoapObject) child.getProperty(0);
                result = child_i.getProperty("RESULT").toString();
                msg = child_i.getProperty("MSG").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
            msg = e.getMessage();
        }

        return new String[] { result, msg };
    }


    //============================================DDKD_getThongBaoChuaDoc============================================
    public static int ddkd_getThongBaoChuaDoc(MainInfo info)
    {
        // Returns the parsed count from ThongBao_GetThongBaoChuaDoc. It returns -1 when the reply
        // contains the error text checked below or is not an integer; for example, "3" gives 3 and
        // "abc" gives -1.
        int result = -1;

        String[] param = new String[] { "ddkdId" };
        String[] value = new String[] { info.ddkdId };

        String call = Model.getResultFromService("ThongBao_GetThongBaoChuaDoc", info.url, param, value, "DaiDienKinhDoanh.ddkd_getThongBaoChuaDoc", "Lấy thông báo chưa đọc", 0);

        if(call.indexOf("Xảy ra lỗi khi") >= 0)
        {
            return -1;
        }

        try
        {
            result = Integer.parseInt(call);
        }
        catch ( NumberFormatException e)
        {
            Log.d("DaiDienKinhDoanh.ddkd_getThongBaoChuaDoc", "Rớt cmn mạng");
        };
        return result;
    }
    //============================================DDKD_getThongBaoChuaDoc============================================

    //============================================guiToaDoDDKD============================================
    public static String guiToaDoDDKD(MainInfo info)
    {
        // Reads ddkdId and the coordinates from info, not from an instance, and sends an empty
        // imei and type "0". It is the only call here that passes 60000 instead of 0 as the last
        // argument. Any exception returns "0".
        try {
            String[] param = new String[] { "ddkdId", "lat","lon", "imei", "type" };
            String[] value = new String[] { info.ddkdId, info.ddkdLat ,info.ddkdLon, "", "0" };

            return Model.getResultFromService("guiToaDoDDKD", info.url, param, value, "DaiDienKinhDoanh.guiToaDoDDKD", "Gui toa do server", 60000);
        } catch (Exception e) {
            Log.d("DangNhapActivity", "guiToaDoDDKD: Exception Message = " + e.getMessage());
            return "0";
        }
    }
    //============================================guiToaDoDDKD============================================
}
