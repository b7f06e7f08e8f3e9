package com.norterex.app.ui;

import com.norterex.app.common.NorterexActivity;

/**
 * Base of the dialog activities that talk to the web app, which they reach through the main web
 * view (Utils.loadUrlToMainWebFragment).
 */
public abstract class WebViewBasedActivity extends NorterexActivity {
}
