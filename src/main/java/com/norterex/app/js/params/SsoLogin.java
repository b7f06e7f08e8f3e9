/*
 * Carries a login token, salt and user id, which the base class writes as the keys token, salt and
 * user_id.
 */
package com.norterex.app.js.params;

public class SsoLogin extends JsMethodParam {

    private String token;
    private String salt;
    private String user_id;

    public SsoLogin(String token, String salt, String user_id) {
        this.token = token;
        this.salt = salt;
        this.user_id = user_id;
    }
}
