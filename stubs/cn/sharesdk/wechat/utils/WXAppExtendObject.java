// Stand-in for ShareSDK's WeChat classes, which no registry here serves.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {
	public String extInfo;
}
