/*
 * Sends a region code under the JSON key region_code, spelled exactly as the field.
 */
package com.norterex.app.js.params;

public class RegionCodeItem extends JsMethodParam {

    private String region_code;

    public RegionCodeItem(String region_code) {
        this.region_code = region_code;
    }

}
