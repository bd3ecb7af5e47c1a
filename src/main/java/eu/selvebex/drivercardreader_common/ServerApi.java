/*
 * Client for the backend. Every call builds an XML-like message, encrypts it with
 * CardReader.encrypt, wraps it in an element named for the method and sends it through
 * postRequest. postRequest POSTs a JSON body to baseUrl plus the method name and returns the reply
 * text or an empty string. The install-time and blacklist checks run on their own threads and
 * report only through broadcast intents, so callers get nothing back directly. Event logging
 * stores the encrypted record through CardData.Logger and starts a SendLogRunnable thread to
 * submit it.
 */
package eu.selvebex.drivercardreader_common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.ZonedDateTime;

import javax.net.ssl.HttpsURLConnection;

import unnamed.CardReader;
import unnamed.DateUtils;
import unnamed.DriverCardUtils;
import unnamed.SendLogRunnable;
import unnamed.VersionInfo;

public final class ServerApi {
    public static long installTime;
    public static String lastResponse = "";

    /**
     * Asks the server for the current account's install time without blocking the caller; nothing
     * is sent when the account is empty, and an empty reply sends no broadcast.
     */
    public static void fetchInstallTime(Context appContext) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    String account = Settings.getAccount();
                    String verType = AppSettings.getVersionType();

                    if (!account.isEmpty()) {
                        StringBuilder message = new StringBuilder();
                        message.append("<account>").append(account).append("</account>");
                        message.append("<ver_type>").append(verType).append("</ver_type>");
                        String result = ServerApi.postRequest("getinstalltime", "<GetInstalltime>" + CardReader.encrypt(message.toString()) + "</GetInstalltime>");
                        if (!result.isEmpty()) {
                            // Read as hexadecimal after postRequest has removed the quotes, so a
                            // JSON string reply of "1a" arrives as 1a and parses to 26.
                            long installTime = Long.parseLong(result, 16);
                            Intent localIntent = new Intent("BROADCAST_INSTALLTIME");
                            localIntent.putExtra("EXTRA_INSTALLTIME", installTime);
                            appContext.sendBroadcast(localIntent);
                        }
                    }
                } catch(IOException e) {}
            }
        }).start();
    }

    /**
     * Checks whether this installation's UUID is blacklisted and broadcasts the answer; an empty
     * reply, including one from a failed request, sends no broadcast, so listeners receive only
     * definite answers.
     */
    public static void checkBlacklist(Context appContext) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    String uuid = Settings.getUuid();
                    String result = ServerApi.postRequest("isblacklisted", "<IsBlacklisted>" + CardReader.encrypt("<uuid>" + uuid + "</uuid>") + "</IsBlacklisted>");
                    if (!"".equals(result)) {
                        // Only an exact "1" means blacklisted; any other non-empty reply is
                        // broadcast as false.
                        boolean blacklisted = result.equals("1");
                        Intent localIntent = new Intent("BROADCAST_BLACKLISTED");
                        localIntent.putExtra("EXTRA_BLACKLISTED", blacklisted);
                        appContext.sendBroadcast(localIntent);
                    }
                } catch (IOException e) {}
            }
        }).start();
    }

    /**
     * Returns nine lowercase hex characters, or an empty string when MD5 is not available.
     */
    public static String getUuidHash() {
        // The UUID is reversed before hashing and the hex digest is reversed again afterwards, so
        // a given UUID always yields the same result.
        byte[] uuidBytes = new StringBuffer(Settings.getUuid()).reverse().toString().getBytes();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(uuidBytes);
            byte[] md5Bytes = md5.digest();

            StringBuilder md5String = new StringBuilder(1024);
            for (byte b : md5Bytes) {
                md5String.append(String.format("%02x", b & 0xff));
            }
            // The reversed 32-char hex string keeps indices 4 to 12, which are characters 27 down
            // to 19 of the unreversed digest.
            return new StringBuffer(md5String.toString()).reverse().toString().substring(4, 13);
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** The backend's address; the setting "backend.url" points it elsewhere (tests: this machine, stubs/). */
    public static String baseUrl = System.getProperty("backend.url", "https://api.example/api/backend/");

    /**
     * Never returns null: a non-200 status or any I/O failure gives an empty string. A
     * MalformedURLException from an invalid baseUrl is thrown before the try and reaches the
     * caller, where an IOException catch covers it.
     */
    public static String postRequest(String method, String message) throws MalformedURLException {
        StringBuilder payload = new StringBuilder();
        payload.append("{\"key\":\"YOUR_API_KEY\",\"message\":\"").append(message).append("\"}");
        URL url = new URL(baseUrl.concat(method));
        String result = "";

        try {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
            httpsURLConnection.setConnectTimeout(30000);
            httpsURLConnection.setReadTimeout(30000);
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setRequestProperty("Content-Type", "application/json");
            httpsURLConnection.setRequestProperty("charset", "utf-8");
            httpsURLConnection.setUseCaches(false);
            // The declared length must equal the bytes written below, and both come from the same
            // default-charset encoding of payload; it also has to be set before connect().
            httpsURLConnection.setFixedLengthStreamingMode(payload.toString().getBytes().length);
            httpsURLConnection.connect();

            OutputStream outStr = new BufferedOutputStream(httpsURLConnection.getOutputStream());
            outStr.write(payload.toString().getBytes());
            outStr.flush();
            outStr.close();

            String response;
            if (httpsURLConnection.getResponseCode() == 200) {
                InputStream inStr = httpsURLConnection.getInputStream();
                int contentLength = httpsURLConnection.getContentLength();
                StringBuilder sb2 = contentLength > 0 ? new StringBuilder(1024 + contentLength) : new StringBuilder(1024);
                String body = "";
                try {
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(inStr));
                    // readLine drops line breaks, so a reply with several lines comes back joined
                    // into one.
                    while (true) {
                        String line = bReader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb2.append(line);
                    }
                    bReader.close();
                    body = sb2.toString();
                } catch (OutOfMemoryError e) {
                    // a response too large to hold is treated as empty
                }
                // Every double quote is removed, which turns a JSON string reply into its bare
                // text.
                response = body.replace("\"", "");
                inStr.close();
            } else {
                response = "";
            }
            httpsURLConnection.disconnect();
            result = response;
        } catch (IOException e2) {}
        return result;
    }

    /**
     * Shortcut for an event with an empty comment.
     */
    public static void logEvent(Context appContext, String activityName, String action) {
        logEventWithComment(appContext, activityName, action, "");
    }

    /**
     * Collects the UTC time, the install and account identity, the app version, the API level, the
     * languages and the device model into one record. It hands the encrypted record to
     * CardData.Logger and starts a background submit; exceptions inside the try are dropped, so a
     * failed log does not reach the caller.
     */
    public static void logEventWithComment(Context appContext, String activityName, String action, String comment) {
        String actionTime = DateUtils.format(ZonedDateTime.now(DateUtils.utcZone), DateUtils.timestampFormat, DateUtils.utcZone);
        String uuid = Settings.getUuid();
        String account = Settings.getAccount();
        String team = AppSettings.team;

        String verType = AppSettings.getVersionType();
        String verNum = VersionInfo.getVersionName(appContext);
        String verApi = "";
        try {
            verApi = String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {}

        String lngPhone = DriverCardUtils.getSystemLanguage();
        String lngUse = Settings.getLanguage();
        String device = Build.MANUFACTURER + " " + "[" + Build.MODEL + ", " + Build.PRODUCT + "]";

        try {
            StringBuilder message = new StringBuilder();
            message.append("<action_time>").append(actionTime).append("</action_time>");
            message.append("<uuid>").append(uuid).append("</uuid>");
            message.append("<account>").append(account).append("</account>");
            message.append("<team>").append(team).append("</team>");
            message.append("<ver_type>").append(verType).append("</ver_type>");
            message.append("<ver_num>").append(verNum).append("</ver_num>");
            message.append("<ver_api>").append(verApi).append("</ver_api>");
            message.append("<lng_phone>").append(lngPhone).append("</lng_phone>");
            message.append("<lng_use>").append(lngUse).append("</lng_use>");
            message.append("<device>").append(device).append("</device>");
            message.append("<activity>").append(activityName).append("</activity>");
            message.append("<action>").append(action).append("</action>");
            message.append("<comment>").append(comment).append("</comment>");

            String logMessage = "<Log>" + CardReader.encrypt(message.toString()) + "</Log>";
            CardData.Logger.log(logMessage);

            // Only one fixed account runs the sender with submission turned off; every other
            // account submits.
            boolean isSubmit = !account.equals("developer@mail.example");
            new Thread(new SendLogRunnable(appContext, isSubmit)).start();
        } catch(Exception e2) {}
    }
}
