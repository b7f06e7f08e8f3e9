package com.norterex.app.ui.AsyncTascs;

import android.os.AsyncTask;

import com.norterex.app.downloader.RestAPIManager;
import com.norterex.app.ui.listeners.ParseUrlListener;
import com.norterex.app.utils.Constants;

/**
 * Parse URL
 * Posts a link to the parse service in the background and hands the response to the listener
 */
public class ParseURL extends AsyncTask<String, String, String> {

    private ParseUrlListener mParseListener;

    public ParseURL(ParseUrlListener listener) {
        mParseListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String respond = "";
        try {
            respond = RestAPIManager.makeRestPostCall(Constants.getParseURL(), params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return respond;
    }

    @Override
    protected void onPostExecute(String result) {
        mParseListener.parseResult(result);

    }

}
