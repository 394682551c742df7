package cn.org.prinezo.WeBrowser.browser;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;

final class BrowserWebViewClient extends WebViewClient implements
		DownloadListener {
	BrowserWebViewClient(WeBrowser browser) {
		this.browser = browser;
	}

	/**
	 * My Download Listener.
	 * 
	 * @param url
	 *            - url to downloadfile.
	 * @param userAgent
	 *            - user agent of the downloading client.
	 * @param contentDisposition
	 *            - content disposition
	 * @param mimeType
	 *            - Multipurpose Internet Mail Extensions type.
	 * @param contentLength
	 *            - length of the file.
	 */
	@Override
	public final void onDownloadStart(final String url, final String userAgent,
			final String contentDisposition, String mimeType,
			final long contentLength) {
		WeBrowser.log("WeBrowser onDownloadStart: " + url);
		// The download URL's own cookies go to the downloader so the download request carries the
		// page's session, and another host gets none of this site's.
		final String cookies = CookieManager.getInstance().getCookie(
				url);
		String fileName = WeBrowser.guessFileName(url, contentDisposition,
				mimeType);
		// The name is decoded before the extension checks and cleaning, so percent-escapes in the
		// guessed name do not hide its extension. A '%' that starts no escape keeps the name as it is.
		try {
			fileName = URLDecoder.decode(fileName);
		} catch (IllegalArgumentException e) {
		}
		// The first match in this order wins. indexOf > 0 needs at least one character before the
		// extension. Names matching none keep the mimeType WebView supplied, which the viewer
		// intent below uses.
		if (fileName.indexOf(".doc") > 0)
			mimeType = "application/msword";
		else if (fileName.indexOf(".xls") > 0)
			mimeType = "application/vnd.ms-excel";
		else if (fileName.indexOf(".ppt") > 0)
			mimeType = "application/vnd.ms-powerpoint";
		else if (fileName.indexOf(".pdf") > 0)
			mimeType = "application/pdf";
		else if (fileName.indexOf(".txt") > 0)
			mimeType = "text/plain";
		else if (fileName.indexOf(".html") > 0)
			mimeType = "text/html";
		else if (fileName.indexOf(".jpg") > 0)
			mimeType = "image/jpeg";
		else if (fileName.indexOf(".png") > 0)
			mimeType = "image/png";
		else if (fileName.indexOf(".gif") > 0)
			mimeType = "image/gif";

		WeBrowser.log("onDownloadStart:" + url + ":" + userAgent
				+ ":" + contentDisposition + ":" + mimeType + ":"
				+ contentLength);
		fileName = WeBrowser.cleanFileName(fileName);
		final File file = browser.downloader.download(url, "WeBrowser/",
				fileName, cookies, userAgent);
		// A null file means the downloader could not save it, so no viewer is started.
		if (file == null) {
			browser.showMessage("下载失败：无法保存文件，可能因为没有存储介质或权限。请关闭程序重新启动再试");
		} else {
			// startActivity throws when no installed app handles this mimeType. The file stays
			// saved and only a message is shown.
			try {
				final Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(file), mimeType);
				browser.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
				browser.showMessage("您的手机无法打开该类型的文件："
						+ fileName);
			}
		}
	}

	/**
	 * on Page Finished.
	 * 
	 * @param view
	 *            webView
	 * @param url
	 *            finished URL
	 */
	@Override
	public final void onPageFinished(final WebView view, final String url) {
		WeBrowser.log("onPageFinished: " + url);
		super.onPageFinished(view, url);
	}

	/**
	 * on Page Started.
	 * 
	 * @param view
	 *            current webView
	 * @param url
	 *            URL
	 * @param favicon
	 *            icons of page.
	 */
	@Override
	public final void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {
		WeBrowser.log("onPageStarted: " + url);
		super.onPageStarted(view, url, favicon);
	}

	/**
	 * on Received Error.
	 * 
	 * @param view
	 *            - current webView
	 * @param errorCode
	 *            - error code
	 * @param description
	 *            - error description
	 * @param failingUrl
	 *            - current URL
	 */
	@Override
	public final void onReceivedError(final WebView view, final int errorCode,
			final String description, String failingUrl) {
		WeBrowser.log("onReceivedError: " + failingUrl);
		browser.handlePageError();

		// Network image loading is turned back on after a failed load so later pages do not keep
		// images blocked.
		browser.webView.getSettings().setBlockNetworkImage(false); // allow network images again
	}

	/**
	 * Hand-on mailto, smsto, uppay, tel and sms URL
	 * 
	 * @param view
	 *            - current webView
	 * @param url
	 *            - url to preprocess
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(final WebView view,
			final String url) {
		WeBrowser.log("shouldOverrideUrlLoading 3: " + url);
		if (url.startsWith("mailto:")) {
			String email = url.replaceFirst("mailto:", "").trim();
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("plain/text").putExtra(
					android.content.Intent.EXTRA_EMAIL, new String[] { email });
			browser.startActivity(emailIntent);
		} else if (url.startsWith("smsto:") || url.startsWith("sms:")) {
			final Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
					Uri.parse(url));
			browser.startActivity(smsIntent);
		} else if (url.startsWith("uppay://")) {
			try{
				Intent i = new Intent(Intent.ACTION_MAIN, Uri.parse(url));
				i.addCategory(Intent.CATEGORY_LAUNCHER); 
				ComponentName cn = new ComponentName("com.unionpay.uppay","com.unionpay.uppay.PayActivity");
				i.setComponent(cn);
				// The payment result comes back to the browser activity's onActivityResult with
				// request code 191.
				browser.startActivityForResult(i, 191);
			}catch(Exception e){
				// Starting the named component fails when that payment app is absent, so the user
				// is asked to install it.
				Toast.makeText(browser, "请先安装银联支付助手", Toast.LENGTH_LONG).show();
			}
		}  else if (url.startsWith("tel:")) {
			final Intent dialIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse(url));
			browser.startActivity(dialIntent);
		} else {
			WeBrowser.log("shouldOverrideUrlLoading 32: " + url);
			// Every other URL loads in the same view. Returning true stops WebView from loading it
			// a second time.
			view.loadUrl(url);
			return true;
		}
		// The links handed to an app are not loaded by WebView too.
		return true;
	}

	final WeBrowser browser;
}
