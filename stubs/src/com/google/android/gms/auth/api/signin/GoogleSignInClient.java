// Stand-in for Google Sign-In's GoogleSignInClient (sign-in services are not rebuilt): makes the sign-in request intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, mOptions.getServerClientId());
    }

    /**
     * Unlike Play services, signOut here clears no account and just returns a finished task.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
