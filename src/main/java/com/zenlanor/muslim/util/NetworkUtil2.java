/*
 * Answers connectivity questions from the per-type ConnectivityManager network info and performs a
 * blocking HTTP GET that returns the response body as text. The two Wi-Fi checks differ only in
 * whether CONNECTING counts. isMobileOnly combines isNetworkConnected with
 * isWifiConnectedOrConnecting. httpGet stands alone and reports every failure as null rather than
 * throwing.
 */
package com.zenlanor.muslim.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil2 {
    private final static String TAG = NetworkUtil2.class.getSimpleName();
    
    /**
     * 有网络连接但不是 WiFi
     *
     * @param context
     */
    public static boolean isMobileOnly(Context context){
        // True only when some mobile or Wi-Fi link is up or coming up and Wi-Fi itself is neither;
        // a Wi-Fi link that is still connecting makes this false.
        if(isNetworkConnected(context)) {
            if(!isWifiConnectedOrConnecting(context)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWifiConnectedOrConnecting(Context context) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the result stays false.
        if (cm == null) { 
        } else {
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // CONNECTING counts as connected here, unlike isWifiConnected. A device without Wi-Fi
            // has no Wi-Fi info and is not connected.
            connected = networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED
                    || networkInfo.getState() == NetworkInfo.State.CONNECTING);
        }        
        return connected;
    }
    
    public static boolean isWifiConnected(Context context) {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) { 
        } else {
            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Stricter than isWifiConnectedOrConnecting: a Wi-Fi link that is still connecting
            // reads as false here.
            connected = networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
        }        
        return connected;
    }

    /**
     * 3g数据或者WiFi连接是否已经打开
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context){
        // connectivity manager 
    	ConnectivityManager cm 
            = (ConnectivityManager)   
        context.getSystemService(Context.CONNECTIVITY_SERVICE); 
    	if(cm== null){
            return false;
        }


    	// Mobile is checked first and returns early; Wi-Fi is consulted only when mobile is absent
    	// or in another state, and either link being CONNECTED or CONNECTING is enough.
    	NetworkInfo mobileInfo = cm.getNetworkInfo( ConnectivityManager.TYPE_MOBILE);
        if(mobileInfo != null 
                && (mobileInfo.getState() == NetworkInfo.State.CONNECTED
                    || mobileInfo.getState() == NetworkInfo.State.CONNECTING)) {
            return true;
        }
        NetworkInfo wifiInfo = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI);
        if(wifiInfo != null 
                && (wifiInfo.getState() == NetworkInfo.State.CONNECTED
                    || wifiInfo.getState() == NetworkInfo.State.CONNECTING)) {
            return true;
        }
    	return false;
    }

    public static String httpGet(String httpUrl, int timeout) {  
        // 初始化结果，如果读取过程中发生异常，那么返回最终的值为null。  
        String result = null;
        // 验证httpUrl和timeout的合法性。
        if (null == httpUrl || timeout <= 0) {
            // A null URL or a timeout of zero or less returns null before any connection is
            // opened.
            return result;
        }
        // 保存执行http请求后得到的Response信息。
        BufferedReader response = null;
        HttpURLConnection httpConnection = null;
        try {
            // The timeouts are in milliseconds, and the read timeout is twice the connect timeout,
            // so 5000 allows 5 s to connect and 10 s between reads. Any exception from here on,
            // including a malformed URL, ends in the catch and yields null.
            URL url = new URL(httpUrl);
            // 创建连接对象，此时尚未连接。
            httpConnection = (HttpURLConnection) url.openConnection();
            // 设置连接超时。
            httpConnection.setConnectTimeout(timeout);
            // 设置读取数据超时
            httpConnection.setReadTimeout(timeout * 2);
            // 设置连接方式：GET
            httpConnection.setRequestMethod("GET");
            // 设置接收数据编码格式
            httpConnection.setRequestProperty("Charset", "utf8");
            // 是否使用缓存
            httpConnection.setUseCaches(false);
            // 打开读取数据输入流。
            httpConnection.setDoInput(true);
            // 不需要输出参数到远程主机
            httpConnection.setDoOutput(false);

            // 连接远程地址。直到这里，才开始真正向远程主机发送请求，读取响应信息。
            httpConnection.connect();
            final int httpReturnCode = httpConnection.getResponseCode();
            // 只接受 200 至 207 的响应码
            if (httpReturnCode < HttpURLConnection.HTTP_OK
                    || httpReturnCode > 207) {
                // Status codes outside 200 to 207, such as 304 or 404, return null without reading
                // the body.
                return result;
            }
            StringBuilder stringBuilder = new StringBuilder();
            char[] chars = new char[1024];
            // The body is decoded with the platform default charset; the Charset request property
            // only adds a header and does not change decoding.
            response = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            int charsRead = 0;
    		// Reads until end of stream (-1); a zero-length read is skipped rather than treated as
    		// the end.
    		while((charsRead = response.read(chars)) >= 0) {
    			if(charsRead > 0) {
    				stringBuilder.append(chars,0,charsRead);
    			}
    		}
            // An empty body returns null, the same as a failure.
            if (stringBuilder.length() > 0) {
                result = stringBuilder.toString();
            }
        } catch (Exception ex) {
            Logger.logException(TAG,ex);
            result = null;
        } finally {
            // Cleanup runs on every path, including the early returns; errors while disconnecting
            // or closing are ignored so they cannot replace the result.
            if (null != httpConnection) {
                try {
                    httpConnection.disconnect();
                } catch (Exception e) {
                    // do nothing.
                }
            }
            if (null != response) {
                try {
                    response.close();
                } catch (Exception e) {
                    // do nothing.
                }
            }
        }
        return result;
    }
}
