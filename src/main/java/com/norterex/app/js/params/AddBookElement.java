/*
 * Sends a table name with an already serialized JSON value, building the JSON by hand so the value
 * is nested as JSON rather than written as a quoted string, as base Gson output would do.
 */
package com.norterex.app.js.params;

public class AddBookElement extends JsMethodParam {

    public static final String TABLE_BOOKMARKS = "bookmarks";
    public static final String TABLE_HIGHLIGHTS = "highlights";
    public static final String TABLE_LINKS = "links";

    private String tableName;
    private String jsonStr;

    public AddBookElement(String tableName, String jsonStr) {
        this.tableName = tableName;
        this.jsonStr = jsonStr;
    }

    @Override
    public String toJsonString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{\"tableName\":\"");
        stringBuilder.append(tableName);
        stringBuilder.append("\",");

        stringBuilder.append("\"jsonStr\":");
        // The value is appended unquoted: table bookmarks with {"id":1} gives
        // {"tableName":"bookmarks","jsonStr":{"id":1}}.
        stringBuilder.append(jsonStr);
        stringBuilder.append("}");

        return stringBuilder.toString();
    }
}
