/*
 * Sends one navigation action string under the JSON key action.
 */
package com.norterex.app.js.params;

public class NavigateWebApp extends JsMethodParam {

    private String action;

    public NavigateWebApp(String action) {
        this.action = action;
    }
}
