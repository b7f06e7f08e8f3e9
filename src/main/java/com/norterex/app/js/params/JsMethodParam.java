/*
 * Base for web-side messages; a shared Gson serializes each subclass's non-static, non-transient
 * fields.
 */
package com.norterex.app.js.params;

import com.google.gson.Gson;

public abstract class JsMethodParam {

    protected transient static Gson sGson = new Gson();
    protected final transient String TAG = this.getClass().getSimpleName();

    public String toJsonString() {
        return sGson.toJson(this);
    }
}
