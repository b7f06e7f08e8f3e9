/*
 * Holds a single viewMode string, which the base class serializes under that key.
 */
package com.norterex.app.js.params;

public class ChangeLinksViewMode extends JsMethodParam {

    private String viewMode;
}
