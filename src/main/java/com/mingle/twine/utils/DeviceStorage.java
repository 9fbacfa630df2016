/*
 * Stores strings encrypted with StringCipher in files under an "/OlympicsSocialClub" directory,
 * either in the app's internal files directory or on external storage. saveDeviceInfo packs a
 * device id and auth token into JSON and hands it to writeDeviceFile, and readDeviceInfo returns
 * that JSON text through readDeviceFile. writeFile and readFile do the same round trip for any
 * relative path on external storage. Every write and read builds the cipher from the same three
 * static fields, which is what lets a read undo an earlier write. Failures are logged and
 * swallowed, so callers see only an empty or undecrypted string, never an exception.
 */
package com.mingle.twine.utils;

import android.os.Environment;
import android.util.Log;

import com.mingle.twine.TwineApplication;

import crypto.text.cipher.StringCipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStorage {
    /**
     * The "_prod" suffix is added where these are used, so the file on disk is device.jsh_prod.
     */
    private static String deviceFileName = "device.jsh";
    private static String deviceFilePath = "/device.jsh";
    /**
     * Starts with "/" because readFile and writeFile append it directly to the directory string.
     */
    public static String bluredFilePath = "/br.jsh";
    /**
     * Password, salt and cryptKey are passed together to StringCipher.getInstance on every read
     * and write, so changing any of them means files written earlier no longer decrypt to the same
     * text.
     */
    private static String password = "PASSWORD_PLACEHOLDER";
    private static String salt = "SALT_PLACEHOLDER";
    private static byte[] cryptKey = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static long maxCacheBytes = 20000000;

    /**
     * Targets the same path that writeDeviceFile writes and readDeviceFile reads, so after this
     * call readDeviceInfo returns an empty string; the result of delete is ignored.
     */
    public static void deleteDeviceFile() {
        String definitions_dir = "/OlympicsSocialClub";
        String storageDirectory = TwineApplication.getInstance().getFilesDir().getAbsolutePath();
        File file = new File(storageDirectory + definitions_dir + deviceFilePath + "_prod");
        if (file.exists()) {
            file.delete();
        }
    }

    private static void writeDeviceFile(String data) {
        String definitions_dir = "/OlympicsSocialClub";
        // The file holds the auth token, so it stays in the app's own storage.
        String storageDirectory = TwineApplication.getInstance().getFilesDir().getAbsolutePath();

        File dir = new File(storageDirectory + definitions_dir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // new File(dir, name) and the concatenated path on the next write line resolve to the same
        // file, for example filesDir + "/OlympicsSocialClub/device.jsh_prod".
        File file = new File(dir, deviceFileName + "_prod");
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(storageDirectory + definitions_dir + deviceFilePath + "_prod");
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            // The whole string is encrypted in one call, and closing the writer is what flushes
            // the encrypted text to the file.
            outputStreamWriter.write(StringCipher.getInstance(password, salt, cryptKey).encrypt(data));
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * filePath must start with "/": for example "/br.jsh" becomes the external storage root +
     * "/OlympicsSocialClub/br.jsh".
     */
    public static void writeFile(String filePath, String data) {
        String definitions_dir = "/OlympicsSocialClub";
        String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();

        File dir = new File(extStorageDirectory + definitions_dir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, filePath);
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream outputStream = new FileOutputStream(extStorageDirectory + definitions_dir + filePath);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
            outputStreamWriter.write(StringCipher.getInstance(password, salt, cryptKey).encrypt(data));
            outputStreamWriter.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the file is missing. If decrypt throws, def_read already holds
     * the file's text, so that undecrypted text is returned instead.
     */
    private static String readDeviceFile() {
        String def_read = "";
        try {
            String definitions_dir = "/OlympicsSocialClub";
            String storageDirectory = TwineApplication.getInstance().getFilesDir().getAbsolutePath();
            File file = new File(storageDirectory + definitions_dir + deviceFilePath + "_prod");
            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);

                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    // readLine strips line terminators, so decrypt receives the file's text with
                    // every line break removed.
                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }

                    inputStream.close();
                    def_read = stringBuilder.toString();
                    return StringCipher.getInstance(password, salt, cryptKey).decrypt(def_read);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def_read;
    }
    /**
     * Reads from external storage what writeFile wrote there, with the same path rule and the same
     * fallbacks as readDeviceFile.
     */
    public static String readFile(String filePath){
        String def_read = "";
        try {
            String definitions_dir = "/OlympicsSocialClub";
            String extStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(extStorageDirectory + definitions_dir + filePath);
            if (file.exists()) {
                InputStream inputStream = new FileInputStream(file);

                if (inputStream != null) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    while ((receiveString = bufferedReader.readLine()) != null) {
                        stringBuilder.append(receiveString);
                    }

                    inputStream.close();
                    def_read = stringBuilder.toString();
                    return StringCipher.getInstance(password, salt, cryptKey).decrypt(def_read);
                }
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def_read;
    }

    /**
     * Produces text such as {"device_id":"abc","auth_token":"xyz"} and replaces any previously
     * stored record.
     */
    public static void saveDeviceInfo(String deviceId, String token) {
        JSONObject data = new JSONObject();
        try {
            data.put("device_id", deviceId);
            data.put("auth_token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Runs even if a put failed, in which case only the keys added before the failure are
        // written.
        writeDeviceFile(data.toString());
    }

    /**
     * Returns the decrypted JSON text for callers to parse, or an empty string when no record has
     * been saved.
     */
    public static String readDeviceInfo() {
        return readDeviceFile();
    }
}
