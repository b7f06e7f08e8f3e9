/*
 * Passes a device token to the web side under the key deviceToken.
 */
package com.norterex.app.js.params;

public class SetDeviceToken extends JsMethodParam {

    private String deviceToken;

    public SetDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
