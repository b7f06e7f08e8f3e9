/*
 * Checks whether the main screen URL can be reached, stores the answer, and can report it to the
 * web page. A check starts when the receiver is built and again on each broadcast. Each check runs
 * a CheckNetworkConnection AsyncTask that opens a connection off the main thread and writes
 * "online" or "offline" under NETWORK_STATE. On the main thread, onPostExecute then posts a
 * SetNetworkStatus script string to the handler registered for the web-view fragment, but only
 * when shouldPostResult is set.
 */
package com.norterex.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.norterex.app.common.NorterexApplication;
import com.norterex.app.common.KsSharedPrefs;
import com.norterex.app.downloader.TLSSocketFactory;
import com.norterex.app.ui.fragments.ClassoosWebViewFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Receiver to catch OnOnline/OnOffline Android network events.
 * <p>
 * When the app changes the network state, it is posted to JavaScript with message: SetNetworkStatus with the message {"status":"offline"} or {"status":"online"}
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkStateReceiver";

    private boolean isFirstOffline = true;
    private boolean shouldPostResult;

    public NetworkStateReceiver() {
        KsLog.d(TAG, "NetworkStateReceiver");
        // Building the receiver starts a check at once, so a new instance reports a status without
        // waiting for a broadcast.
        checkServerAvailability(true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The intent is not inspected, so any broadcast delivered to this receiver triggers a new
        // check.
        NetworkStateReceiver.this.checkServerAvailability(true);
        KsLog.d(TAG, "onReceive");
    }

    public void checkServerAvailability(boolean postResultToJavaScript) {
        this.shouldPostResult = postResultToJavaScript;
        new CheckNetworkConnection().execute(Constants.getMainScreenUrl());
        KsLog.d(TAG, "checkServerAvailability");
    }

    class CheckNetworkConnection extends AsyncTask<String, Void, Void> {

        private String connectionState;

        @Override
        protected Void doInBackground(String... urls) {
            KsLog.d(TAG, "CheckNetworkConnection doInBackground");
            // The state starts as offline, so any caught exception leaves it that way. Only a
            // completed connect and disconnect sets it to online.
            connectionState = "offline";
            try {

                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());


                // On API level 19 and below, the connection gets a TLSSocketFactory wrapped around
                // a TLS context. Initialising that context with three nulls selects the default
                // key managers, trust managers and random source.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                    SSLContext sslcontext = SSLContext.getInstance("TLS");

                    sslcontext.init(null, null, null);
                    TLSSocketFactory NoSSLv3Factory = new TLSSocketFactory(sslcontext.getSocketFactory());
                    ((HttpsURLConnection) urlConnection).setSSLSocketFactory(NoSSLv3Factory);

                }

                // Opening the connection is the whole test; no request body or response is read.
                urlConnection.connect();
                urlConnection.disconnect();

                connectionState = "online";

            } catch (MalformedURLException e) {
                KsLog.e(TAG, "Exception : " + e);
            } catch (IOException e) {
                KsLog.e(TAG, "Exception : " + e);
            } catch (SecurityException e) {
                KsLog.e(TAG, "Exception : " + e);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            // This runs on the background thread after every attempt, whether it succeeded or
            // failed.
            KsSharedPrefs.INSTANCE.putString(ConstantsPrefs.NETWORK_STATE, connectionState, true);

            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            KsLog.d(TAG, "onPostExecute");
            if (shouldPostResult) {
                // If no handler is registered under the fragment's class name, the result is still
                // stored but nothing is posted.
                Handler handler = NorterexApplication.getHandlerForClass(ClassoosWebViewFragment.class.getName());

                if (handler != null) {
                    if (connectionState.contains("offline")) {
                        handler.sendMessage(handler.obtainMessage(1, "javascript:window.angular.element($('body')).scope().NativeInterface.sendToJs('SetNetworkStatus','{\"status\":\"offline\"}')"));
                    } else {
                        handler.sendMessage(handler.obtainMessage(1, "javascript:window.angular.element($('body')).scope().NativeInterface.sendToJs('SetNetworkStatus','{\"status\":\"online\"}')"));
                    }
                }
                // The flag is one field shared by every task this receiver starts, so the first
                // task to finish clears it for any task still running.
                shouldPostResult = false;
            }
        }

    }
}
