// Stand-in for the app platform's base Activity (core module): a plain Activity here.
package com.lantalio.core.basectx.activity;

import android.app.Activity;

public class QActivity extends Activity {
}
