/*
 * Carries a numeric link type, which always appears in the JSON under the key type.
 */
package com.norterex.app.js.params;

public class FilterLinksByType extends JsMethodParam {
    private int type;

    public FilterLinksByType(int type) {
        this.type = type;
    }
}
