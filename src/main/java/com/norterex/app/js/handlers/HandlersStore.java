/*
 * Maps a JavaScript function name to a handler object and caches one per name. Reflection resolves
 * each name to a class in this package with exactly that simple name and creates it once through
 * its no-argument constructor. Later calls with the same name reuse that instance, so any state
 * the handler keeps carries over between requests.
 */
package com.norterex.app.js.handlers;

import com.norterex.app.utils.KsLog;

import java.util.HashMap;

public enum HandlersStore {
    INSTANCE;
    private static final String PACKAGE_NAME = "com.norterex.app.js.handlers.";
    private static final String TAG = "HandlersStore";
    private HashMap<String, JSRequestHandler> storage;

    HandlersStore() {
        storage = new HashMap<String, JSRequestHandler>();
    }

    public JSRequestHandler getJSHandler(String jsName) {
        JSRequestHandler rh = null;
        Class<?> clazz = null;
        // This is the only name matched without regard to case.
        if (jsName.equalsIgnoreCase("updateUserProfile")) {
            jsName = "UpdateUserProfile";
        }
        if (!storage.containsKey(jsName)) {
            try {
                // The handler class is looked up by package name + JS function name
                clazz = Class.forName(PACKAGE_NAME + jsName);
                rh = (JSRequestHandler) clazz.newInstance();
            } catch (InstantiationException e) {
                KsLog.e(TAG, e.toString());
            } catch (IllegalAccessException e) {
                KsLog.e(TAG, e.toString());
            } catch (ClassNotFoundException e) {
                KsLog.e(TAG, e.toString());
            }
            // Failures are not cached, so a missing class is looked up again on every call and
            // null is returned each time.
            if (rh != null) {
                storage.put(jsName, rh);
            }
        } else {
            rh = storage.get(jsName);
        }
        return rh;
    }
}
