// Stand-in for ShareSDK's WeChat classes, which no registry here serves.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

// The activity that WeChat starts: an intent with an "extInfo" extra is a message to show, any
// other a request for app info.
public class WechatHandlerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXMediaMessage msg = new WXMediaMessage();
		String extInfo = getIntent().getStringExtra("extInfo");
		if (extInfo != null) {
			WXAppExtendObject obj = new WXAppExtendObject();
			obj.extInfo = extInfo;
			msg.mediaObject = obj;
			onShowMessageFromWXReq(msg);
		} else
			onGetMessageFromWXReq(msg);
		finish();
	}

	public void onGetMessageFromWXReq(WXMediaMessage msg) {
	}

	public void onShowMessageFromWXReq(WXMediaMessage msg) {
	}
}
