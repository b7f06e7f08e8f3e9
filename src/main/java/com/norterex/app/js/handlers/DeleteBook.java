/*
 * Deletes the one local book named by the page and reports through the BookDeleted callback,
 * reusing the request object as the reply.
 */
package com.norterex.app.js.handlers;

import com.norterex.app.common.NorterexActivity;
import com.norterex.app.js.params.JsMethodParam;
import com.norterex.app.manager.ManagerBooks;
import com.norterex.app.utils.Utils;

import java.util.ArrayList;

public class DeleteBook extends RequestHandlerBase {

    @Override
    public void processRequest() {
        DeleteBookParams params = sGson.fromJson(mParamsStr, DeleteBookParams.class);
        // An empty params string makes Gson return null, and the request ends with no reply.
        if (params == null) {
            return;
        }

        ArrayList<String> list = new ArrayList<String>();
        list.add(params.bookId);

        String str = ManagerBooks.getInstance(mHostingActivity.getApplicationContext()).deleteLocalBooks(list);
        // bookId is overwritten with the string deleteLocalBooks returns, so the page receives
        // that result in the bookId field, not the id it sent.
        params.bookId = str;
        str = Utils.compileJsFunctionUrl("BookDeleted", params.toJsonString());
        ((NorterexActivity) mHostingActivity).loadUrlInMainWebView(str);

    }

    private static class DeleteBookParams extends JsMethodParam {
        public String bookId;
    }
}
