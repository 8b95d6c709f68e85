/*
 * Distinct activity class with no members; all behavior comes from QReactFrameBaseActivity.
 */
package com.lantalio.react.init.mactivity;

import com.lantalio.react.init.activity.QReactFrameBaseActivity;

public class QReactNativeActivity15 extends QReactFrameBaseActivity {

}
