/*
 * Sends the shop client's requests to the server rooted at CommonUtil.ROOT_URL and turns each
 * reply into a JSON string with success, data, msg and error keys. JSON calls for POST, PUT,
 * DELETE and GET go through Apache HttpClient, each building a fresh client with http on port 80
 * and https on 443. They then hand the response to getResult, which unwraps the server's data
 * object and opens the login screen on a 401. The two multipart upload methods use
 * HttpURLConnection and build the same four-key envelope themselves, while the image fetchers
 * return a Bitmap or raw bytes, or null on any failure. Every method except openLogin and
 * getResult reads the static device token and coordinates from NeiruApplication, so longitude and
 * latitude must be non-null before any call, or toString throws NullPointerException.
 */
package com.dravirix.neirushop.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dravirix.neirushop.NeiruApplication;
import com.dravirix.neirushop.activity.BaseActivity;
import com.dravirix.neirushop.activity.ProfileLoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields; each call opens its own connection, so calls share
 * nothing but NeiruApplication's static values.
 */
public class HttpHelper {
    /**
     * Posts postDataString as a JSON body to ROOT_URL plus the url path and returns getResult's
     * envelope. It is the only Apache-based method here that sets timeouts. Network failures from
     * execute are not caught here and reach the caller as exceptions rather than a success false
     * envelope.
     */
    public static String sendHttpPost(String url, String postDataString, Context context, String access_token) throws Exception {
        // Encoding as UTF-8 keeps non-ASCII text in the body, such as Chinese titles, intact on
        // the wire.
        StringEntity reqEntity = new StringEntity(postDataString,HTTP.UTF_8);
        reqEntity.setContentType("text/json");
        reqEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                "application/json"));
        reqEntity.setContentEncoding(new BasicHeader("User-Agent", "Android"));
        HttpPost httpPost = new HttpPost(CommonUtil.ROOT_URL + url);
        // Because this header is already on the request, HttpClient does not add the entity's
        // text/json type, so the server sees application/json.
        httpPost.addHeader("Content-Type", "application/json");
        httpPost.addHeader("N-DEVICE-TOKEN", NeiruApplication.device_token);
        // The token comes from the caller, while device token and coordinates come from the
        // application's static fields.
        httpPost.addHeader("N-ACCESS-TOKEN", access_token);
        httpPost.addHeader("N-LONGITUDE", NeiruApplication.longitude.toString());
        httpPost.addHeader("N-LATITUDE", NeiruApplication.latitude.toString());
        httpPost.addHeader("N-SOURCE-CLIENT", "SHOP");
        httpPost.addHeader("N-DEVICE-TYPE", "ANDROID");
        httpPost.setEntity(reqEntity);
        // These log lines include the full URL and the request body.
        LogUtils.i("N-POST-URL:" + CommonUtil.ROOT_URL + url);
        LogUtils.i("N-POST-DATA:" + postDataString);
        LogUtils.i("N-DEVICE-TOKEN:" + NeiruApplication.device_token);
        LogUtils.i("N-LONGITUDE" + NeiruApplication.longitude.toString());
        LogUtils.i("N-LATITUDE" + NeiruApplication.latitude.toString());
        LogUtils.i("N-SOURCE-CLIENT" + "SHOP");
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        // Registering both schemes lets ROOT_URL use either http or https; the port given here
        // applies when the URL names none.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));
        HttpParams params = new BasicHttpParams();

        // Waits at most 1000 ms for a connection from the manager, before the 5000 ms connect
        // limit and the 10000 ms socket read limit below apply.
        ConnManagerParams.setTimeout(params, 1000);
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(params, 5000);


        HttpConnectionParams.setSoTimeout(params, 10000);
        // A new manager and client are built on every call, so no connection is reused between
        // calls.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
        HttpClient httpClient = new DefaultHttpClient(conMgr, params);
        HttpResponse httpResponse = httpClient.execute(httpPost);
        // The url path is passed only so getResult can log it next to the status code.
        return getResult(url,httpResponse,context);
    }

    /**
     * Sends a DELETE to ROOT_URL plus the url path, with the caller's token and the shared device
     * headers, and no request body. The params keep library defaults, so no timeouts are set here.
     */
    public static String sendHttpDelete(String url, String postDataString, Context context, String access_token) throws Exception {
        HttpDelete httpDelete = new HttpDelete(CommonUtil.ROOT_URL + url);
        httpDelete.addHeader("Content-Type", "application/json");
        httpDelete.addHeader("N-DEVICE-TOKEN", NeiruApplication.device_token);
        httpDelete.addHeader("N-ACCESS-TOKEN", access_token);
        httpDelete.addHeader("N-LONGITUDE", NeiruApplication.longitude.toString());
        httpDelete.addHeader("N-LATITUDE", NeiruApplication.latitude.toString());
        httpDelete.addHeader("N-DEVICE-TYPE", "ANDROID");
        httpDelete.addHeader("N-SOURCE-CLIENT", "SHOP");
        httpDelete.addHeader("N-DEVICE-TYPE", "ANDROID");
        LogUtils.i("N-DELETE-URL:" + CommonUtil.ROOT_URL + url);
        LogUtils.i("N-DEVICE-TOKEN:" + NeiruApplication.device_token);
        LogUtils.i("N-LONGITUDE" + NeiruApplication.longitude.toString());
        LogUtils.i("N-LATITUDE" + NeiruApplication.latitude.toString());
        LogUtils.i("N-SOURCE-CLIENT" + "SHOP");
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));
        HttpParams params = new BasicHttpParams();
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);

        // Like the other Apache calls, a network failure propagates out of this method instead of
        // producing a failure envelope.
        HttpResponse httpResponse = httpClient.execute(httpDelete);

        return getResult(url,httpResponse,context);
    }
    /**
     * 上传图片文件
     */
    public static String uploadImagesFile(String urlstr,String imagePath,Context context,String access_token) throws Exception {
        // Builds a single-part multipart POST whose only part, named files, carries the file at
        // imagePath. The reply is returned wrapped in the envelope with the raw response text as
        // data.
        String end = "\r\n";
        String twoHyphens = "--";
        // The Content-Type header and every delimiter must use this same string: a delimiter line
        // is "--" plus BOUNDARY, and the closing one adds a trailing "--".
        String BOUNDARY = "-----------------------------14737809831466499882746641449";
        // Filled with all four keys on success and on failure, so callers can always read success.
        JSONObject jsonObject = new JSONObject();
        try {
            // 创建url资源

            URL url = new URL(CommonUtil.ROOT_URL+urlstr);
            // 建立http连接
            HttpURLConnection con = (HttpURLConnection) url
                    .openConnection();
            // 设置允许输出
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + BOUNDARY);
            // This upload uses X- prefixed headers with the token and device id rather than the N-
            // headers of the JSON calls.
            con.setRequestProperty("X-Authentication-Token", access_token);
            con.setRequestProperty("X-Brand", "NNBN");
            con.setRequestProperty("X-Source", "Android");
            con.setRequestProperty("X-Unique-Device-Id", NeiruApplication.device_token);

            // getOutputStream connects, so every request property above must be set before this
            // line; setting one afterwards throws IllegalStateException.
            DataOutputStream ds = new DataOutputStream(con.getOutputStream());


            // The multipart format allows a CRLF before the first delimiter, so the leading end is
            // harmless to parsers.
            ds.writeBytes(end + twoHyphens + BOUNDARY + end);
            // The filename is always files.png and the type image/png, whatever file imagePath
            // names.
            ds.writeBytes("Content-Disposition:form-data;name=\"files\";filename=\"files.png\""
                    + end);
            ds.writeBytes("Content-Type:image/png" + end);
            // This blank line ends the part's headers; every byte after it up to the closing
            // delimiter is file content.
            ds.writeBytes(end);


            // A missing path throws FileNotFoundException, which the catch turns into success
            // false with the exception message.
            FileInputStream fStream = new FileInputStream(imagePath);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // Copies the file in 1 KB chunks, writing only the bytes each read returned.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end + twoHyphens + BOUNDARY + twoHyphens + end);
            fStream.close();
            ds.flush();
            // 读取返回数据
            InputStream is = con.getInputStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int ch;
            // Bytes are collected first and decoded as UTF-8 only once all have arrived, so
            // multibyte characters are not split.
            while ((ch = is.read()) != -1) {
                b.write(ch);
            }
            String response = b.toString("UTF-8");
            // Unlike getResult, data here holds the raw response text, not an unwrapped data
            // object.
            jsonObject.put("success", true);
            jsonObject.put("data", response);
            jsonObject.put("msg", "");
            jsonObject.put("error", "");
            ds.close();

        } catch (Exception e) {
            jsonObject.put("success", false);
            // If the exception has no message, org.json's put with a null value removes the key,
            // so msg is absent from the result.
            jsonObject.put("msg", e.getMessage());
            jsonObject.put("error", "");
            jsonObject.put("data", "");
        }
        LogUtils.i("service=" + jsonObject.toString());
        return jsonObject.toString();

    }

    /**
     * Posts a multipart form with text fields and one image to ROOT_URL plus requestName. All
     * values come from requestJson, and a missing key makes getString throw, which the catch
     * reports as success false.
     */
    public static String savePhotoEntry(String requestName,JSONObject requestJson,Context context,String access_token) throws Exception {
        String end = "\r\n";
        String twoHyphens = "--";
        String BOUNDARY = "-----------------------------14737809831466499882746641449";
        JSONObject jsonObject = new JSONObject();
        try {
            // 创建url资源

            URL url = new URL(  CommonUtil.ROOT_URL+requestName);
            // 建立http连接
            HttpURLConnection con = (HttpURLConnection) url
                    .openConnection();
            // 设置允许输出
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setUseCaches(false);

            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + BOUNDARY);
            con.setRequestProperty("X-Authentication-Token", access_token);
            con.setRequestProperty("X-Brand", "NNBN");
            con.setRequestProperty("X-Source", "Android");
            con.setRequestProperty("X-Unique-Device-Id", NeiruApplication.device_token);

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            // No CRLF precedes this first delimiter, unlike uploadImagesFile.
            ds.writeBytes(twoHyphens + BOUNDARY + end);

            // Each text part is a header line, a blank line, the value with CRLF, then the next
            // delimiter, so the value's CRLF also opens that delimiter.
            ds.writeBytes("Content-Disposition: form-data; name=\"type\"; "+ end + end);
            ds.writeBytes("photo "+ end);
            ds.writeBytes(twoHyphens + BOUNDARY + end);

            ds.writeBytes("Content-Disposition: form-data; name=\"baby_id\"; "+ end + end);
            // writeBytes keeps only the low byte of each char, which suits ASCII ids and times.
            ds.writeBytes(requestJson.getString("baby_id")+ end);
            ds.writeBytes(twoHyphens + BOUNDARY + end);

            ds.writeBytes("Content-Disposition: form-data; name=\"time\"; "+ end + end);
            ds.writeBytes(requestJson.getString("time")+ end);
            ds.writeBytes(twoHyphens + BOUNDARY + end);

            ds.writeBytes("Content-Disposition: form-data; name=\"title\"; "+ end + end);
            // Title and description may hold non-ASCII text, so they go through UTF-8 bytes
            // instead of writeBytes.
            ds.write((requestJson.getString("title")+ end).getBytes("UTF-8"));
            ds.writeBytes(twoHyphens + BOUNDARY + end);

            ds.writeBytes("Content-Disposition: form-data; name=\"description\"; "+ end + end);
            ds.write((requestJson.getString("description")+ end).getBytes("UTF-8"));
            ds.writeBytes(twoHyphens + BOUNDARY + end);

            // The file part comes last, so its content runs straight into the closing delimiter
            // below.
            ds.writeBytes("Content-Disposition: form-data; name=\"files\"; filename=\"files.png\""+ end);
            ds.writeBytes("Content-Type: image/png"+ end + end);

            // The image path is read from the imagesPath key of the same requestJson.
            FileInputStream fStream = new FileInputStream(requestJson.getString("imagesPath"));
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end + twoHyphens + BOUNDARY + twoHyphens + end);
            fStream.close();
            ds.flush();
            // 读取返回数据
            InputStream is = con.getInputStream();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                b.write(ch);
            }
            String response = b.toString("UTF-8");
            jsonObject.put("success", true);
            jsonObject.put("data", response);
            jsonObject.put("msg", "");
            jsonObject.put("error", "");
            ds.close();

        } catch (Exception e) {
            jsonObject.put("success", false);
            jsonObject.put("msg", e.getMessage());
            jsonObject.put("error", "");
            jsonObject.put("data", "");
        }
        // The log line is prefixed with requestName so uploads to different endpoints can be told
        // apart.
        LogUtils.i(requestName+"service=" + jsonObject.toString());
        return jsonObject.toString();
    }




    /**
     * Sends a bodyless GET to ROOT_URL plus the url path; postDataString reaches only the log
     * line, so any query must already be in url.
     */
    public static String sendHttpGet(String url, String postDataString, Context context, String access_token) throws Exception {
        HttpGet httpGet = new HttpGet(CommonUtil.ROOT_URL + url);
        StringEntity reqEntity = new StringEntity(postDataString);
        reqEntity.setContentType("text/json");
        reqEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                "application/json"));
        reqEntity.setContentEncoding(new BasicHeader("User-Agent", "Android"));
        httpGet.addHeader("Content-Type", "application/json");
        httpGet.addHeader("N-DEVICE-TOKEN", NeiruApplication.device_token);
        // This header takes NeiruApplication.access_token, not the access_token argument.
        httpGet.addHeader("N-ACCESS-TOKEN", NeiruApplication.access_token);
        httpGet.addHeader("N-LONGITUDE", NeiruApplication.longitude.toString());
        httpGet.addHeader("N-LATITUDE", NeiruApplication.latitude.toString());
        httpGet.addHeader("N-DEVICE-TYPE", "ANDROID");
        httpGet.addHeader("N-SOURCE-CLIENT", "SHOP");
        httpGet.addHeader("N-DEVICE-TYPE", "ANDROID");
        LogUtils.i("get "+url+" "+postDataString);
        LogUtils.i("N-GET-URL:" + CommonUtil.ROOT_URL + url);
        LogUtils.i("N-DEVICE-TOKEN:" + NeiruApplication.device_token);
        LogUtils.i("N-LONGITUDE" + NeiruApplication.longitude.toString());
        LogUtils.i("N-LATITUDE" + NeiruApplication.latitude.toString());
        LogUtils.i("N-SOURCE-CLIENT" + "SHOP");
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));
        // Default params mean no connection or read timeouts are set for GET.
        HttpParams params = new BasicHttpParams();

        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);

        HttpResponse httpResponse = httpClient.execute(httpGet);
        return getResult(url,httpResponse,context);
    }

    /**
     * Mirrors sendHttpPost with PUT, sending postDataString as a UTF-8 JSON body, but it keeps
     * default timeouts.
     */
    public static String sendHttpPut(String url, String postDataString, Context context, String access_token) throws Exception {
        StringEntity reqEntity = new StringEntity(postDataString,HTTP.UTF_8);
        reqEntity.setContentType("text/json");
        reqEntity.setContentEncoding(new BasicHeader(HTTP.CONTENT_TYPE,
                "application/json"));
        reqEntity.setContentEncoding(new BasicHeader("User-Agent", "Android"));
        HttpPut httpPut = new HttpPut(CommonUtil.ROOT_URL + url);
        // As in POST, this header keeps HttpClient from adding the entity's text/json type.
        httpPut.addHeader("Content-Type", "application/json");
        httpPut.addHeader("N-DEVICE-TOKEN", NeiruApplication.device_token);
        httpPut.addHeader("N-ACCESS-TOKEN", access_token);
        httpPut.addHeader("N-LONGITUDE", NeiruApplication.longitude.toString());
        httpPut.addHeader("N-LATITUDE", NeiruApplication.latitude.toString());
        httpPut.addHeader("N-DEVICE-TYPE", "ANDROID");
        httpPut.addHeader("N-SOURCE-CLIENT", "SHOP");
        httpPut.setEntity(reqEntity);
        LogUtils.i("N-PUT-URL:" + CommonUtil.ROOT_URL + url);
        LogUtils.i("N-PUT-DATA:" + postDataString);
        LogUtils.i("N-DEVICE-TOKEN:" + NeiruApplication.device_token);
        LogUtils.i("N-LONGITUDE" + NeiruApplication.longitude.toString());
        LogUtils.i("N-LATITUDE" + NeiruApplication.latitude.toString());
        LogUtils.i("N-SOURCE-CLIENT" + "SHOP");

        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));
        HttpParams params = new BasicHttpParams();
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);

        HttpResponse httpResponse = httpClient.execute(httpPut);
        return getResult(url,httpResponse,context);
    }




    /**
     * Fetches an image from a full URL, which is not prefixed with ROOT_URL, and decodes it. It
     * returns null on any failure.
     */
    public static Bitmap getHttpBitmap(String url,String access_token) {
        URL myFileUrl;
        Bitmap bitmap = null;
        try {
            // https使用系统默认的证书和主机名验证
            SSLContext sc = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context fall back to the platform defaults.
            sc.init(null, null, new SecureRandom());
            // 创建url资源
            myFileUrl = new URL(url);
            HttpURLConnection conn;
            // The check is case-sensitive; any other URL, including one with an upper-case scheme,
            // takes the plain branch below.
            if (url.startsWith("https")) {
                conn = (HttpsURLConnection) myFileUrl.openConnection();
                ((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
                ((HttpsURLConnection) conn).setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            } else {
                conn = (HttpURLConnection) myFileUrl.openConnection();
            }
            conn.addRequestProperty("N-DEVICE-TOKEN",NeiruApplication.device_token);
            conn.addRequestProperty("N-ACCESS-TOKEN",access_token);
            conn.addRequestProperty("N-LONGITUDE",NeiruApplication.longitude.toString());
            conn.addRequestProperty("N-LATITUDE",NeiruApplication.latitude.toString());
            conn.addRequestProperty("N-SOURCE-CLIENT","SHOP");

            // Sends both the N- headers of the JSON calls and the X- brand and source headers of
            // the uploads.
            conn.addRequestProperty("X-Brand","NNBN");
            conn.addRequestProperty("X-Source","Android");


            // Only connecting is bounded, at 6 seconds; the read timeout keeps its default.
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // 获取数据流
            InputStream is = conn.getInputStream();
            // decodeStream returns null for data that is not a decodable image, so callers get
            // null both for failures and for bad content.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            LogUtils.i("getHttpBitmap exception "+e.getMessage());
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Downloads the whole response body of a full URL into memory and returns it, or null on any
     * failure.
     */
    public static byte[] getHttpBitmapByte(String url,String access_token) {
        URL myFileUrl;
        byte[] byteData = null;
        try {
            // https使用系统默认的证书和主机名验证
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            // 创建url资源
            myFileUrl = new URL(url);
            HttpsURLConnection conn;
            // Only https URLs work: for an http URL this cast throws ClassCastException, which the
            // catch turns into a null return.
            conn = (HttpsURLConnection) myFileUrl.openConnection();
            conn.setSSLSocketFactory(sc.getSocketFactory());
            conn.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
            conn.addRequestProperty("N-DEVICE-TOKEN",NeiruApplication.device_token);
            conn.addRequestProperty("N-ACCESS-TOKEN",access_token);

            conn.addRequestProperty("X-Brand","NNBN");
            conn.addRequestProperty("X-Source","Android");


            conn.addRequestProperty("N-LONGITUDE",NeiruApplication.longitude.toString());
            conn.addRequestProperty("N-LATITUDE",NeiruApplication.latitude.toString());
            conn.addRequestProperty("N-SOURCE-CLIENT","SHOP");

            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // 获取数据流
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int len;
            // Reads up to 1024 bytes per call and writes only the count returned, so a short final
            // read adds no stray bytes.
            while ((len = is.read(b, 0, 1024)) != -1) {
                baos.write(b, 0, len);
            }
            baos.flush();
            byteData = baos.toByteArray();
        } catch (Exception e) {
            LogUtils.i("getHttpBitmap exception "+e.getMessage());
            e.printStackTrace();
        }
        return byteData;

    }

    /**
     * Returns a HEAD request with no URI that carries the standard JSON header set. A caller must
     * set a URI before executing it, and the request is not sent here.
     */
    public static HttpHead getHeader (String access_token){
        HttpHead httpHead = new HttpHead();
        httpHead.addHeader("Content-Type", "application/json");
        httpHead.addHeader("N-DEVICE-TOKEN", NeiruApplication.device_token);
        httpHead.addHeader("N-ACCESS-TOKEN", access_token);
        httpHead.addHeader("N-LONGITUDE", NeiruApplication.longitude.toString());
        httpHead.addHeader("N-LATITUDE", NeiruApplication.latitude.toString());
        httpHead.addHeader("N-SOURCE-CLIENT", "SHOP");
        httpHead.addHeader("N-DEVICE-TYPE", "ANDROID");
        return httpHead;
    }
    /**
     * Opens the login screen for a 401 reply; a call made with the application context starts it
     * as a new task.
     */
    private static void openLogin(Context context) {
        Intent intent = new Intent(context, ProfileLoginActivity.class);
        // A BaseActivity launches login for a result with request code 20, so its onActivityResult
        // sees the outcome under that code.
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).startActivityForResult(intent, 20);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Converts an HttpResponse into the envelope. On 200 the body must be JSON with a data object;
     * success is true only when data has a success value whose string form is "true", so both true
     * and "true" pass. For example, {"data":{"success":true,"message":"ok"}} gives success true,
     * msg ok, and data set to that inner object as text. Any other status yields an all-empty
     * failure envelope.
     */
    public static String getResult(String url, HttpResponse httpResponse, Context context){
        // 取得HTTP response
        JSONObject jsonObject = new JSONObject();
        try {
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                // 若狀態碼為200 ok
                String body = EntityUtils.toString(httpResponse.getEntity());
                JSONObject reply = new JSONObject(body);
                // If data is missing or not an object this throws, the catch leaves the envelope
                // empty, and "{}" is returned; the 401 check below is then skipped.
                JSONObject jsonData = reply.getJSONObject("data");
                jsonObject.put("success", jsonData.has("success") && "true".equals(jsonData.getString("success")));
                jsonObject.put("data", jsonData.toString());
                jsonObject.put("msg", jsonData.has("message") ? jsonData.getString("message"): "");
                jsonObject.put("error","");

                // The 401 test reads code from the top level of the body, not from data; getString
                // also turns a numeric 401 into "401".
                if (new JSONObject(body).has("code") && "401".equals(new JSONObject(body).getString("code")))
                {
                    // 如果服务器返回401 应该跳转到登录页面
                    openLogin(context);
                }
            }else{
                // 若狀態碼不為200
                jsonObject.put("success", false);
                jsonObject.put("msg", "");
                jsonObject.put("error", "");
                jsonObject.put("data", "");

                // Here the HTTP status itself is checked; the body of a non-200 reply is never
                // read.
                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    // 如果服务器返回401 应该跳转到登录页面
                    openLogin(context);
                }
            }
        }catch(Exception e){
            // Keys put before a failure stay in the envelope, so a partly filled object can be
            // returned.
            e.printStackTrace();
        }
        // The log line shows the relative url, the status code and the envelope returned.
        LogUtils.i(url + " " + httpResponse.getStatusLine().getStatusCode()+ " service=" + jsonObject.toString());
        return jsonObject.toString();

    }

}
