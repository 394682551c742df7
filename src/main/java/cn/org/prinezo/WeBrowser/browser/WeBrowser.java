/*
 * Hosts one JavaScript-enabled WebView that opens the site named by the host string resource and
 * hands navigation and downloads to a single BrowserWebViewClient. Static helpers choose and clean
 * file names for downloads. showMessage shows a long toast, and handlePageError uses it to report
 * a failed page. The webView and downloader fields are package-visible, and the tests read webView
 * directly.
 */
package cn.org.prinezo.WeBrowser.browser;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.org.prinezo.WeBrowser.lehuoq.R;

public class WeBrowser extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// One object serves as both the WebViewClient and the DownloadListener, and the tests
		// expect the same instance back from both getters.
		final BrowserWebViewClient client = new BrowserWebViewClient(this);
		webView.setWebViewClient(client);
		webView.setDownloadListener(client);
		setContentView(webView);
		webView.loadUrl("http://" + getString(R.string.host));
	}

	static void log(String msg) {
		Log.d("WeBrowser", msg);
	}

	/**
	 * The name that Content-Disposition gives, else the last segment of the URL's path. Both keep
	 * their own extension; URLUtil would swap it for one that fits mimeType.
	 */
	static String guessFileName(String url, String contentDisposition,
			String mimeType) {
		if (contentDisposition != null) {
			// The capture runs from after filename= up to a quote or semicolon, so attachment;
			// filename="a%20b:c.pdf" yields a%20b:c.pdf. Percent escapes are not decoded here.
			Matcher m = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)",
					Pattern.CASE_INSENSITIVE).matcher(contentDisposition);
			if (m.find())
				return m.group(1).trim();
		}
		String path = Uri.parse(url).getEncodedPath();
		// The last path segment is used only when the path doesn't end in '/'. For /get/data it
		// returns data, still encoded. For "/" (0 < 0) or a missing path, URLUtil decides.
		if (path != null && path.lastIndexOf('/') < path.length() - 1)
			return path.substring(path.lastIndexOf('/') + 1);
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	// Characters that a file name can't hold become '_'.
	static String cleanFileName(String fileName) {
		// Applies to the whole name, so a:b.pdf becomes a_b.pdf, and path separators are replaced
		// too.
		return fileName.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	void handlePageError() {
		showMessage("网页加载失败，请检查网络后重试");
	}

	WebView webView;
	final Downloader downloader = new Downloader();
}
