package geso.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import geso.info.MainInfo;
import geso.json.JSONArray;
import geso.json.JSONException;
import geso.json.JSONObject;
import geso.model.Catalog;
import geso.model.DaiDienKinhDoanh;
import geso.model.Model;
import geso.util.ConnectUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    public int count = 0;
    public static MainInfo info;
    public List<String> arr_exist_file;
    public CharSequence[] arr_path_local;
    public boolean flagIs_searchcat = false;
    public ConnectUtils connectUtils;
    Catalog catalog;

    ArrayList<Catalog> Catalogs;
    ArrayList<Catalog> searchResults;

    public class MyArrAdapter extends ArrayAdapter<String> {
        private ArrayList<String> objects = new ArrayList<>();

        public MyArrAdapter(Context context, int textViewResourceId,
                            List<String> objects) {
            super(context, textViewResourceId, objects);
            this.objects.addAll(objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = super.getView(position, convertView, parent);

            if (view != null && view instanceof TextView) {
                TextView text = (TextView) view;
                text.setTypeface(Typeface.DEFAULT_BOLD);
            }
            return view;
        }
    }

    private class DDKDLocation_AsyncTask extends AsyncTask<String, Void, Void> {
        int action = 0;
        String rs = "";

        public DDKDLocation_AsyncTask(int action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            rs = DaiDienKinhDoanh.guiToaDoDDKD(info);
            Log.d("MainActivity", "LongOperation...action = " + rs);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }

    }

    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        String fullPath = Model.getCatalogPath();
        int _item;
        int _item2;
        boolean flag = false;
        ArrayList<Catalog> tempcat = null;

        /**
         * Every download and every online open passes through this check before a server-supplied
         * file name touches the file system.
         */
        private File resolveCatalogFile(String base, String name) throws IOException {
            File dir = new File(base).getCanonicalFile();
            File f = new File(dir, name).getCanonicalFile();
            // Canonical paths are compared with a trailing separator, so a name like "../x" or an
            // absolute path is rejected, and so is a sibling folder whose name merely starts with
            // the same prefix (for example "/data/cat" versus "/data/catalog2"). The name must
            // resolve to a file strictly inside the catalog folder; a name that resolves to the
            // folder itself also fails.
            if (!f.getPath().startsWith(dir.getPath() + File.separator)) {
                throw new IOException("Invalid file name: " + name);
            }
            return f;
        }

        @Override
        protected void onPreExecute() {
            if (tempcat == null) {
                tempcat = new ArrayList<>();
            }
            if (tempcat.size() > 0) {
                tempcat.clear();
            }
            if (flagIs_searchcat) {
                // tempcat is pointed at the live list rather than copied, so clearing it above
                // only ever empties the fresh list made on first use. Afterwards the index passed
                // to execute is read against whichever list the user saw: search results when
                // flagIs_searchcat is set, otherwise the full catalog.
                tempcat = searchResults;
            } else {
                tempcat = Catalogs;
            }
            Model.showDialog(MainActivity.this, "Xử lý...",
                    "Đang tải dữ liệu Catalog, vui lòng chờ...", false);
        }

        @Override
        protected String doInBackground(String... item) {
            try {
                if (connectUtils.hasActiveInternetConnection(MainActivity.this)) {

                    try {
                        // đọc file online theo url

                        _item = Integer.valueOf(item[0]);
                        // _item2 keeps the index into tempcat, while _item is reused below as an
                        // index into arr_exist_file once a local copy is found. onPostExecute
                        // needs both, so they must not be merged.
                        _item2 = Integer.valueOf(item[0]);
                        if (tempcat.get(_item).ispdf()) {
                            Log.d("MainActivity", "_item: " + _item);
                            if (ishasFile(fullPath)) {
                                Log.d("MainActivity",
                                        "ishasFile: lenghtFile " + lenghtFile(fullPath));
                                Log.d("MainActivity",
                                        "doInBackground: DownloadFileFromURL vo day");
                                // The bound comes from lenghtFile(fullPath), but the loop reads
                                // arr_exist_file, so the two must count the same files in the same
                                // order.
                                for (int i = 0; i < lenghtFile(fullPath); i++) {
                                    if (tempcat.get(_item).getTenfile()
                                            .equals(arr_exist_file.get(i))) {
                                        flag = true;
                                        // After a match, _item points into arr_exist_file, not
                                        // tempcat. Nothing after the break reads
                                        // tempcat.get(_item) on this path, because flag is true.
                                        _item = i;
                                        break;

                                    } else {
                                        flag = false;
                                    }
                                }
                                // Only a catalog file whose name is not already on disk is
                                // downloaded; an existing copy is reused as is, even if the server
                                // has a newer one.
                                if (!flag) {
                                    Log.d("MainActivity",
                                            "doInBackground: DownloadFileFromURL vo day ==>flag");
                                    // By this point _item still holds the catalog index, because
                                    // no match was found.
                                    URL url = new URL(
                                            tempcat.get(_item).getDuongdanServer());
                                    Log.d("MainActivity",
                                            "doInBackground: temp in !flag"
                                                    + tempcat.get(_item)
                                                    .getDuongdanServer());
                                    HttpURLConnection con = (HttpURLConnection) url
                                            .openConnection();
                                    con.setRequestMethod("GET");
                                    con.setDoOutput(true);
                                    con.connect();

                                    // input stream to read file - with 8k buffer
                                    InputStream input = new BufferedInputStream(
                                            url.openStream(), 8192);

                                    try {
                                        File imagesFolder = new File(fullPath);
                                        if (!imagesFolder.exists()) {
                                            imagesFolder.mkdirs();
                                        }
                                    } catch (Exception e) {
                                        Log.e("saveToExternalStorage()",
                                                e.getMessage());
                                    }

                                    // deletefile if exist
                                    File f = resolveCatalogFile(fullPath,
                                            tempcat.get(_item).getTenfile());
                                    // Any older copy is removed and an empty file is created, so a
                                    // failed transfer after this point leaves a partial or empty
                                    // file under the catalog name. The next run will then treat
                                    // that file as already present.
                                    if (f.exists()) {
                                        f.delete();
                                    }

                                    f.createNewFile();

                                    // Output stream to write file
                                    OutputStream output = new FileOutputStream(
                                            f);

                                    byte data[] = new byte[1024];

                                    // count is the activity field, so it ends at -1 after each
                                    // download.
                                    while ((count = input.read(data)) != -1) {
                                        // writing data to file
                                        output.write(data, 0, count);
                                    }

                                    // flushing output
                                    output.flush();

                                    // closing streams
                                    output.close();
                                    input.close();
                                }

                            } else {
                                URL url = new URL(
                                        tempcat.get(_item).getDuongdanServer());
                                Log.d("MainActivity",
                                        "doInBackground: temp vo dey"
                                                + tempcat.get(_item)
                                                .getDuongdanServer());
                                HttpURLConnection con = (HttpURLConnection) url
                                        .openConnection();
                                con.setRequestMethod("GET");
                                con.setDoOutput(true);
                                con.connect();

                                // input stream to read file - with 8k buffer
                                InputStream input = new BufferedInputStream(
                                        url.openStream(), 8192);

                                try {
                                    File imagesFolder = new File(fullPath);
                                    if (!imagesFolder.exists()) {
                                        imagesFolder.mkdirs();
                                    }
                                } catch (Exception e) {
                                    Log.e("saveToExternalStorage()",
                                            e.getMessage());
                                }

                                // deletefile if exist
                                File f = resolveCatalogFile(fullPath,
                                        tempcat.get(_item).getTenfile());
                                if (f.exists()) {
                                    f.delete();
                                }

                                f.createNewFile();

                                // Output stream
                                OutputStream output = new FileOutputStream(f);

                                byte data[] = new byte[1024];

                                while ((count = input.read(data)) != -1) {
                                    // writing data to file
                                    output.write(data, 0, count);
                                }

                                // flushing output
                                output.flush();

                                // closing streams
                                output.close();
                                input.close();
                            }

                            Log.d("MainActivity",
                                    "ishasFile: flag " + flag);
                        } else {
                            // is not pdf
                            return null;

                        }

                    } catch (Exception e) {
                        Log.e("Error: ", e.getMessage());
                        e.printStackTrace();
                    }

                }

            } catch (Exception ex) {
                Model.ThongBao(MainActivity.this, "Thông báo",
                        "Lỗi lấy dữ liệu " + ex.getMessage());
                return null;

            }

            return null;
        }


        @Override
        protected void onPostExecute(String file_url) {

            try {
                // _item2 is used because _item may now index arr_exist_file.
                if (tempcat.get(_item2).ispdf()) {
                    String path = "";
                    // làm việc này để biết xe file có lấy được không, online
                    if (connectUtils.hasActiveInternetConnection(MainActivity.this)) {
                        try {
                            // flag is true only when a local copy was matched, and then _item
                            // indexes arr_exist_file.
                            if (ishasFile(fullPath) && flag) {
                                // load file offline

                                File newFile = new File(fullPath + "/" + arr_exist_file.get(_item));

                                path = fullPath + "/" + arr_exist_file.get(_item);
                                Uri photoURI;
                                if (Build.VERSION.SDK_INT >= 23) {
                                    // On API 23 and above the file is shared through the
                                    // FileProvider authority string, which must match the provider
                                    // declared for the app; older versions pass a plain file URI.
                                    photoURI = FileProvider.getUriForFile(MainActivity.this,
                                            "geso.best.pdaichnhannew.provider", newFile);
                                } else {
                                    photoURI = Uri.fromFile(newFile);
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(photoURI, getMimeType(newFile.getPath()));
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                                Log.d("MainActivity", "loadfile offline: ");

                            } else {
                                // or load file online
                                File newFile = resolveCatalogFile(fullPath, tempcat.get(_item).getTenfile());

                                path = newFile.getPath();
                                Uri photoURI;
                                if (Build.VERSION.SDK_INT >= 23) {
                                    photoURI = FileProvider.getUriForFile(MainActivity.this,
                                            "geso.best.pdaichnhannew.provider", newFile);
                                } else {
                                    photoURI = Uri.fromFile(newFile);
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(photoURI, getMimeType(newFile.getPath()));
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(intent);
                                Log.d("MainActivity", "loadfile online: ");
                            }
                            Model.closeDialog();
                        } catch (Exception e) {
                            Model.ToastTB(MainActivity.this, "loi :" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // When offline, _item must already index arr_exist_file; doInBackground
                        // skipped matching in that case, so _item is still the catalog index.
                        try {
                            File newFile = new File(fullPath + "/" + arr_exist_file.get(_item));

                            path = fullPath + "/" + arr_exist_file.get(_item);
                            Uri photoURI;
                            if (Build.VERSION.SDK_INT >= 23) {
                                photoURI = FileProvider.getUriForFile(MainActivity.this,
                                        "geso.best.pdaichnhannew.provider", newFile);
                            } else {
                                photoURI = Uri.fromFile(newFile);
                            }
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(photoURI, getMimeType(newFile.getPath()));
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                            Log.d("MainActivity", "loadfile offline:  chế độ offline");
                        } catch (Exception e) {
                            Model.ToastTB(MainActivity.this, "loi :" + e.getMessage());
                            e.printStackTrace();
                        }
                        Model.closeDialog();
                    }

                    // path stays empty if opening the viewer failed before it was set.
                    File f = new File(path);
                    FileChannel outChannel = new RandomAccessFile(f, "rw").getChannel();
                    // lock() blocks until an exclusive lock is held. The tryLock call inside the
                    // same JVM then throws OverlappingFileLockException, so the "ctkhac" log is
                    // the usual outcome. Only the first lock is released, and the channel is not
                    // closed.
                    FileLock fileLock = outChannel.lock();
                    try {
                        fileLock = outChannel.tryLock();
                        Log.d("MainActivity",
                                "onPostExecute: file dc moi boi itself " + path);
                    } catch (OverlappingFileLockException e) {
                        Log.d("MainActivity",
                                "onPostExecute: file dc moi boi ctkhac " + path);
                    } finally {
                        fileLock.release();
                    }
                } else {
                    Model.ThongBao(MainActivity.this, "Thông báo",
                            "Không thể tải được file, vui lòng thử lại");
                }
            } catch (Exception e) {
                Model.ThongBao(MainActivity.this, "Thông báo",
                        "Lỗi lấy dữ liệu " + e.getMessage());

            }
            // The dialog is closed in every case, even when a branch above already closed it.
            Model.closeDialog();
        }

    }

    class DownloadCatalog_AsyncTask extends
            AsyncTask<String, Void, Void> {

        String fullPath = Model.getCatalogPath();
        String noidung;

        @Override
        protected void onPreExecute() {

            try {
                // The list of files on disk is emptied before each refresh and rebuilt in
                // onPostExecute.
                if (arr_exist_file != null && arr_exist_file.size() > 0) {
                    arr_exist_file.clear();
                    Log.d("MainActivity", "onPreExecute:  vo day");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Model.showDialog(MainActivity.this, "Xử lý...",
                    "Đang lấy thông tin Catalog, vui lòng chờ...", false);
        }

        @Override
        protected Void doInBackground(String... item) {
            try {
                if (connectUtils.hasActiveInternetConnection(MainActivity.this)) {
                    // The shared list is cleared on the worker thread while the UI may still hold
                    // it; offline, the old entries are kept.
                    Catalogs.clear();

                    Log.d("LinkPdfFromServer", noidung = getAllCatalog());
                    Log.d("fullPath ", fullPath);
                    try {
                        JSONArray jsonArray = new JSONArray(noidung);

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            catalog = new Catalog();

                            // Entries without "duongdan" are still added as empty Catalog objects,
                            // and their ispdf keeps its default.
                            if (jsonObject != null) {
                                if (jsonObject.has("duongdan")) {
                                    try {
                                        String encoded = jsonObject.getString("tenfile");
                                        // URLEncoder encodes a space as '+', which means a space
                                        // only in form data; swapping it for %20 makes the name
                                        // valid in a URL path. For example, "Gia moi.pdf" becomes
                                        // "Gia%20moi.pdf". The raw name is still used for the
                                        // local file.
                                        encoded = URLEncoder.encode(encoded, "UTF-8");
                                        encoded = encoded.replaceAll("\\+", "%20");

                                        catalog.setDuongdanServer(jsonObject.getString("duongdan")
                                                + encoded);
                                        catalog.setTenfile(jsonObject.getString("tenfile"));
                                        // The extension check is case-sensitive on the last 4
                                        // characters, so "a.PDF" counts as not PDF, and names
                                        // shorter than 4 characters are never treated as PDF.
                                        if (catalog.getTenfile() != null
                                                && catalog.getTenfile().length() >= 4) {
                                            String checkis_pdf = catalog
                                                    .getTenfile()
                                                    .substring(
                                                            catalog.getTenfile().length() - 4);
                                            if (checkis_pdf.equals(".pdf")) {
                                                catalog.setIspdf(true);
                                            } else {
                                                catalog.setIspdf(false);
                                            }
                                            Log.d("MainActivity",
                                                    "checkis_pdf: " + checkis_pdf);
                                            Log.d("MainActivity", "catalog.ispdf: "
                                                    + catalog.ispdf());

                                        } else {
                                            catalog.setIspdf(false);
                                        }

                                        catalog.setTen_catalog(jsonObject.getString("ten"));
                                        if (jsonObject.has("Ma")) {
                                            catalog.setMa_catalog(jsonObject.getString("Ma").replace(" ", "%20"));
                                        }

                                        catalog.setDuongdanLocal(fullPath + "/"
                                                + jsonObject.getString("tenfile"));
                                        catalog.setDateModife(jsonObject.getString("ngaysua"));

                                        Log.d("MainActivity",
                                                "doInBackground: catalog.setDuongdanServer "
                                                        + encoded
                                                        + " catalog.setTen_catalog "
                                                        + catalog.getTen_catalog()
                                                        + " catalog.setDuongdanLocal "
                                                        + catalog.getDuongdanLocal());
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }

                                }
                                Catalogs.add(catalog);

                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {

                Model.closeDialog();

                if (connectUtils.hasActiveInternetConnection(MainActivity.this)) {
                    // Online, the dialog labels come from catalog names, in the same order as
                    // Catalogs, so a chosen position indexes Catalogs.
                    arr_path_local = new CharSequence[Catalogs.size()];
                    for (int i = 0; i < Catalogs.size(); i++) {
                        arr_path_local[i] = Catalogs.get(i).getTen_catalog();
                    }
                } else {
                    // LIST FILES
                    File folder = new File(fullPath);
                    File[] listOfFiles = folder.listFiles();
                    // Offline, the labels are file names on disk. Directory slots stay null, and
                    // listFiles returns null when the folder is missing, which the outer handler
                    // then reports.
                    arr_path_local = new CharSequence[listOfFiles.length];
                    for (int i = 0; i < listOfFiles.length; i++) {
                        if (listOfFiles[i].isFile()) {
                            arr_path_local[i] = listOfFiles[i].getName();
                            System.out.println("File " + listOfFiles[i].getName());
                        } else if (listOfFiles[i].isDirectory()) {
                            System.out.println("Directory " + listOfFiles[i].getName());
                        }
                    }
                }

                File folder = new File(fullPath);
                File[] listOfFiles = folder.listFiles();
                // arr_exist_file is replaced only when the folder has entries; otherwise it stays
                // as cleared in onPreExecute, or stays null.
                if (listOfFiles.length > 0) {
                    arr_exist_file = new ArrayList<>();
                    for (int i = 0; i < listOfFiles.length; i++) {
                        if (listOfFiles[i].isFile()) {
                            arr_exist_file.add(listOfFiles[i].getName());
                            System.out.println("File arr_exist_file " + listOfFiles[i].getName());
                        } else if (listOfFiles[i].isDirectory()) {
                            System.out.println("Directory " + listOfFiles[i].getName());
                        }
                    }
                }
                // searchResults starts as a copy of the full list, so filtering it does not change
                // Catalogs.
                searchResults = new ArrayList<Catalog>(Catalogs);
                showDialogCaltalog();
            } catch (Exception e) {
                Model.ThongBao(MainActivity.this, "Thông báo",
                        "Lỗi lấy dữ liệu " + e.getMessage());
            }
        }

    }

}
