/*
 * Loads a book's user-defined links from a JSON array on a background task. Each UdlItem is
 * converted and added to UdlManager, and then links init is marked complete for
 * BookReader.currentBookId. No message goes to the reader when it finishes.
 */
package com.norterex.app.js.handlers;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.norterex.app.js.params.UdlItem;
import com.norterex.app.manager.UdlManager;
import com.norterex.app.reader.BookReader;
import com.norterex.app.reader.data.UserDefinedLink;
import com.norterex.app.utils.KsLog;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class InitLinksInfoForBook extends RequestHandlerBase {

    @Override
    public void processRequest() {
        KsLog.d(TAG, "processRequest");

        (new InitLinksAsyncTask()).execute(mParamsStr);
    }

    private static class InitLinksAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Set before parsing, so the flag stays set even if parsing or conversion throws.
            UdlManager.isGetAllTheLinksForBook = true;
            Type type = new TypeToken<ArrayList<UdlItem>>() {
            }.getType();
            // A bad payload throws here or in buildUdlList before any link is added, which also
            // skips the completion flag.
            ArrayList<UdlItem> plain = sGson.fromJson(params[0], type);

            ArrayList<UserDefinedLink> udlList = buildUdlList(plain);
            for (UserDefinedLink udl : udlList) {
                UdlManager.addLink(udl);
            }
            UdlManager.setInitComlpetedForBook(BookReader.currentBookId);
            return null;
        }

        private ArrayList<UserDefinedLink> buildUdlList(ArrayList<UdlItem> plain) {
            ArrayList<UserDefinedLink> udlList = new ArrayList<>();
            final int size = plain.size();
            for (int i = 0; i < size; i++) {
                udlList.add(plain.get(i).convertToUdl());
            }
            return udlList;
        }
    }
}
