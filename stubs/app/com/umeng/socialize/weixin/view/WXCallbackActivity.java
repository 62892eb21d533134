/*
 * Stand-in for the Umeng social SDK's WeChat callback screen (com.umeng.socialize.weixin.view.WXCallbackActivity).
 * WeChat sign-in and sharing cannot be had here and are not rebuilt: the WeChat app never calls back, and the screen
 * does nothing.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
