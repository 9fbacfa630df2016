/*
 * Network helpers: a connectivity check through ConnectivityManager, and a blocking HTTP GET that
 * reads the whole response body into one string through readStream.
 */
package com.mingle.global.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network returns false.
        return activeInfo != null && activeInfo.isConnectedOrConnecting();
    }

    /**
     * Blocks the calling thread, so on Android it must run off the main thread. Returns null on
     * any IOException, including a malformed URL or an error status, for which getInputStream
     * throws.
     */
    public static String fetchUrl(String url) {
        HttpURLConnection urlConnection = null;
        String result = null;
        try {
            URL urlResponse = new URL(url);
            urlConnection = (HttpURLConnection) urlResponse.openConnection();
            urlConnection.setRequestMethod("GET");
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            result = readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Line breaks are dropped: readLine strips terminators and lines are joined with nothing
     * between them, so "a\nb" comes back as "ab". An IOException mid-read returns what was read so
     * far, and the finally block closes the reader and with it the stream. Bytes are decoded with
     * the platform default charset.
     */
    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }

}
