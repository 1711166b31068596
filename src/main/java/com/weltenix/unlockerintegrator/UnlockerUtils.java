/*
 * Static helpers for the unlock flow: country detection from the SIM, the network, a CDMA system
 * property or the locale; reading the Android ID; a blocking HTTP GET and an AsyncTask wrapper
 * around it; and checks and intents for installing or launching another package. fetchUrlAsync
 * runs fetchUrl on a background thread and returns either the body string or the thrown exception
 * as one Object, which onPostExecute tells apart by type before calling the matching HttpCallback
 * method on the main thread.
 */
package com.weltenix.unlockerintegrator;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UnlockerUtils {
    @SuppressLint("PrivateApi")
    private static String getCdmaCountryCode() {
        String result = null;
        try {
            // SystemProperties is reached by reflection, and passing c as the invoke target works
            // because get is static, so the target is ignored.
            Class c = Class.forName("android.os.SystemProperties");
            String operator = (String) c.getMethod("get", String.class).invoke(c, "ro.cdma.home.operator.numeric");
            // For example, operator 310260 gives prefix 310 and so US, while any exception along
            // the way, including a non-numeric prefix, leaves result null.
            if (operator != null && operator.length() >= 3) {
                // The first three digits are the mobile country code
                Integer mcc = Integer.parseInt(operator.substring(0, 3));
                // Codes not listed leave result null, which makes getCountryCode fall through to
                // the locale.
                switch (mcc) {
                    case 232:
                        result = "AT";
                        break;
                    case 255:
                        result = "UA";
                        break;
                    case 283:
                        result = "AM";
                        break;
                    case 330:
                        result = "PR";
                        break;
                    case 204:
                        result = "NL";
                        break;
                    case 414:
                        result = "MM";
                        break;
                    case 450:
                        result = "KR";
                        break;
                    case 634:
                        result = "SD";
                        break;
                    case 247:
                        result = "LV";
                        break;
                    case 455:
                        result = "MO";
                        break;
                    case 262:
                        result = "DE";
                        break;
                    case 434:
                        result = "UZ";
                        break;
                    case 310:
                    case 311:
                    case 312:
                    case 316:
                        result = "US";
                        break;
                    case 619:
                        result = "SL";
                        break;
                    case 460:
                        result = "CN";
                        break;
                }
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns a lowercase two-letter code or null, and accepts a source only if it has exactly two
     * characters, so an empty SIM value moves on to the next source.
     */
    public static String getCountryCode(Context context) {
        // Tries the SIM country, then the network country, then the locale
        TelephonyManager phoneMngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (phoneMngr != null) {
            String res = phoneMngr.getSimCountryIso();
            if (res!=null && res.length() == 2) {
                return res.toLowerCase();
            }

            // CDMA phones take the code from the reflected operator property and others from the
            // network; the CDMA helper returns uppercase, which the check below lowercases.
            res = (phoneMngr.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
                    ? getCdmaCountryCode()
                    : phoneMngr.getNetworkCountryIso();

            if (res!=null && res.length() == 2) {
                return res.toLowerCase();
            }
        }


        // The locale list exists from API 24, while older versions only expose the single locale
        // field. A locale with no country gives an empty string and therefore null.
        String res = Build.VERSION.SDK_INT>=24
                ? context.getResources().getConfiguration().getLocales().get(0).getCountry()
                : context.getResources().getConfiguration().locale.getCountry();

        if (res!=null && res.length() == 2)
            return res.toLowerCase();

        return null;
    }

    public static String getAndroidId(Context context) {
        try {
            // An exception yields an empty string, and fetchClientData treats an empty or null ID
            // as no ID.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Joins the body's lines without separators, so "a\nb" becomes "ab". Only status 200 counts as
     * success; any other code, such as 404, is thrown as an exception after the connection is
     * closed.
     */
    public static String fetchUrl(String strUrl) throws Exception {
        String res = "";
        HttpURLConnection urlConnection = null;
        // Errors are held here and rethrown only after the finally block has disconnected.
        Exception exc = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            // getResponseCode sends the request and waits for the status line.
            int code = urlConnection.getResponseCode();

            if (code == 200) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = reader.readLine()) != null)
                    res += line;

                in.close();

            } else {
                exc = new Exception("HTML Error " + code);
            }
        } catch (MalformedURLException mue) {
            exc = mue;
        } catch (IOException ex) {
            exc = ex;
        } finally {
            urlConnection.disconnect();
        }

        if (exc!=null)
            throw exc;

        return res;
    }

    /**
     * execute is meant to be called on the main thread, and onPostExecute then delivers the
     * callback there.
     */
    public static void fetchUrlAsync(final String url, final HttpCallback callback) {
        (new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                Object res;
                try {
                    res = fetchUrl(url);
                } catch (Exception e) {
                    res = e;
                }

                return res;
            }

            @Override
            protected void onPostExecute(Object res) {
                // A null callback discards the result; any non-exception result is the String
                // returned by fetchUrl, so the cast holds.
                if (callback!=null)
                    if (res instanceof Exception)
                        callback.onError((Exception)res);
                    else
                        callback.onSuccess((String)res);
            }
        }).execute();
    }

    public interface HttpCallback {
        void onSuccess(String result);
        void onError(Exception e);
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a package it cannot find, which is the
     * only way found becomes false.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean found = true;
        try {
            packageManager.getApplicationInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    public static void openApp(Context context, String appPackageName) {
        if (context == null) {
            Log.e("openApp", "Context is null");
            return;
        }

        // getLaunchIntentForPackage returns null when the package has no launch activity or is not
        // found, so that case is logged instead of started.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            Log.e("openApp", "Cannot start app, appPackageName:'" + appPackageName + "'");
        }
    }

    public static void openStorePage(Context context, String appPackageName) {
        try {
            // The market scheme needs an installed store app to handle it, and if none does, the
            // web store page opens instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

}
