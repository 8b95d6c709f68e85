// Stand-in for the app platform's cookie sync (hy module): flushes the WebView cookies.
package com.lantalio.hy.util;

import android.webkit.CookieManager;

public class HyWebSynCookieUtil {
    public static void synCookie() {
        CookieManager.getInstance().flush();
    }
}
