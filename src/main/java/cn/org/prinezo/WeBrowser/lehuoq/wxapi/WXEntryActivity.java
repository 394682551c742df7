/*
 * Handles WeChat callbacks: a request for app info opens the WeBrowser screen, and a shown message
 * that carries an app-extend object has its extra info displayed as a short toast.
 */
package cn.org.prinezo.WeBrowser.lehuoq.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.org.prinezo.WeBrowser.lehuoq.WeBrowser;
import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

	/**
	 * 处理微信发出的向第三方应用请求app信息的事件
	 */
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// The message is not read here; the browser opens the same way for any request.
		startActivity(new Intent(this,WeBrowser.class));
	}

	/**
	 * 处理微信向第三方应用发起的消息
	 */
	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// Messages without an app-extend object are ignored.
		if (msg != null && msg.mediaObject != null
				&& (msg.mediaObject instanceof WXAppExtendObject)) {
			WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
			Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
		}
	}
}
