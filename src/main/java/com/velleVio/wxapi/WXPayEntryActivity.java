/*
 * Receives WeChat payment results and reports them to the user. onCreate starts a "wechatConfig"
 * fetch that writes its values into the static Constants fields. It then creates the IWXAPI from
 * Constants.APP_ID and passes it the launching intent, without waiting for the fetch to finish.
 * onNewIntent repeats that handling for intents delivered to an existing instance. onResp turns a
 * payment response into a toast and returns to MainActivity.
 */
package com.velleVio.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dallerio.appointment.bean.Constants;
import com.dallerio.appointment.bean.WechatOpenConfig;
import com.dallerio.basic.activity.ActivitySupport;
import com.dallerio.basic.activity.MainActivity;
import com.dallerio.util.GetDataTask;
import com.dallerio.util.JsonUtils;
import com.dallerio.util.StringUtil;
import com.dallerio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends ActivitySupport implements
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI api;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWechatConfig();
    	api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        api.handleIntent(getIntent(), this);
    }
    private void initWechatConfig() {
    	 new GetDataTask("", "wechatConfig", "attr"){

 			@Override
 			protected void onPreExecute() {
 			}

 			@Override
 			protected void onPostExecute(String result) {
 				stopProgressDialog();
 				
 				if (StringUtil.empty(result)) {
 					Utils.show(getApplicationContext(), "加载微信失败");
 				} else {
 					JSONObject jo;
					try {
						jo = new JSONObject(result);
	 					String flag = jo.getString("flag");
	 					// With flag "0", the data object's app id, access token, secret, partner
	 					// id and key are copied into Constants. Any other flag, or a JSON error,
	 					// leaves them unchanged and shows a toast.
	 					if ("0".equals(flag)) {
	 						JSONObject jdata = jo.getJSONObject("data");
	 						
	 						WechatOpenConfig config = JsonUtils.fromJson(jdata.toString(), WechatOpenConfig.class);
	 						Constants.APP_ID = config.getAppid();
	 						Constants.ACCESS_TOKEN = config.getAccessToken() ;
	 						Constants.APP_SECRET = config.getAppsecret();
	 						Constants.PARTNER_ID = config.getPartnerId();
	 						Constants.PARTNER_KEY = config.getPartnerKey();
							
							Log.e("微信config", config.getAppid());
							Log.e("微信config", Constants.APP_ID);
							Log.e("微信config", Constants.PARTNER_ID);
	 						
	 					} else {
	 						Utils.show(getApplicationContext(), "加载微信失败");
	 					}
					} catch (JSONException e) {
						Utils.show(getApplicationContext(), "加载微信失败");
					}
 				}
 				
 				
 			}
 		}.execute();
    }
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() in step with the newest intent before the SDK parses it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}
	/**
	 * Requests from WeChat are ignored here, and only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
		
	}
	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);

		// type 5: pay-by-WeChat response
		if (resp.getType() == 5) {
			// errCode 0 means success and -2 means the user cancelled, while every other code is
			// reported as a failure. Responses of any other type are only logged and leave this
			// activity open.
			if(resp.errCode==0){
				Utils.show(getApplicationContext(), "支付成功，请到我的挂号单或者缴费支付页面查看支付状态！");
			}else if(resp.errCode==-2){
				Utils.show(getApplicationContext(), "支付取消！");
			}else{
				Utils.show(getApplicationContext(), "支付失败，请重新支付或者到窗口支付！");
			}
			// After any of the three toasts, the screen opens MainActivity and finishes.
			Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
