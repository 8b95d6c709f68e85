// Stand-in for the app platform's scheme dispatcher (core module): opens a url as a VIEW intent.
package com.lantalio.core.basectx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class SchemeDispatcher {

    /** The platform's boolean option has no use in this stand-in. */
    public static void sendScheme(Activity activity, String url, boolean option) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendSchemeForResult(Activity activity, String url, int requestCode, Bundle bundle) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
