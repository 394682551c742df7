/*
 * Robolectric tests drive the launcher activity through the client it installed. They check the
 * URL the WebView last loaded, the intents the activity started and the latest toast. start builds
 * a fresh activity before each test and fetches its client. next pops started intents in the order
 * they were started. The download test runs a local HTTP server that records the Cookie and
 * User-Agent headers of each request.
 */
package cn.org.prinezo.WeBrowser.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
	private WeBrowser browser;
	private WebViewClient client;

	@Before
	public void start() {
		// Built through the launcher subclass, so the activity's R.string.host and the other
		// resources resolve.
		browser = Robolectric.setupActivity(cn.org.prinezo.WeBrowser.lehuoq.WeBrowser.class);
		client = shadowOf(browser.webView).getWebViewClient();
	}

	private Intent next() {
		// Returns null once no started intent remains, which the last download assertion relies
		// on.
		return shadowOf(browser).getNextStartedActivity();
	}

	@Test
	public void opensTheSite() {
		assertEquals("http://localhost", shadowOf(browser.webView).getLastLoadedUrl());
		assertTrue(client instanceof BrowserWebViewClient);
		assertSame(client, shadowOf(browser.webView).getDownloadListener());
	}

	@Test
	public void linksLoadHereOrGoToTheirApps() {
		// A same-site http link returns true and is loaded into this WebView.
		assertTrue(client.shouldOverrideUrlLoading(browser.webView, "http://localhost/a"));
		assertEquals("http://localhost/a", shadowOf(browser.webView).getLastLoadedUrl());
		// A mailto address is expected as a one-element EXTRA_EMAIL array on an ACTION_SEND
		// intent.
		client.shouldOverrideUrlLoading(browser.webView, "mailto:a@b.cn");
		Intent i = next();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertArrayEquals(new String[] { "a@b.cn" }, i.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// tel: must dial, and both sms forms must send; each intent keeps the original URL as its
		// data.
		for (String url : new String[] { "smsto:10086", "sms:10086", "tel:10086" }) {
			assertTrue(client.shouldOverrideUrlLoading(browser.webView, url));
			i = next();
			assertEquals(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, i.getAction());
			assertEquals(url, i.getDataString());
		}
	}

	@Test
	public void payStartsUnionPayOrAsksToInstallIt() {
		client.shouldOverrideUrlLoading(browser.webView, "uppay://pay?tn=1");
		// The pay URL must start an activity for result with request code 191 and the payment
		// component's class name.
		ShadowActivity.IntentForResult r = shadowOf(browser).getNextStartedActivityForResult();
		assertEquals(191, r.requestCode);
		assertEquals("com.unionpay.uppay.PayActivity", r.intent.getComponent().getClassName());
		// With checkActivities(true), starting an intent that resolves to nothing throws, so the
		// second attempt reaches the install-prompt toast.
		shadowOf(browser.getApplication()).checkActivities(true);
		client.shouldOverrideUrlLoading(browser.webView, "uppay://pay?tn=1");
		assertEquals("请先安装银联支付助手", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageErrorTellsTheUserAndAllowsImages() {
		// Images are blocked first, so the test shows that onReceivedError turns the block off.
		browser.webView.getSettings().setBlockNetworkImage(true);
		client.onReceivedError(browser.webView, WebViewClient.ERROR_HOST_LOOKUP, "down", "http://localhost");
		assertEquals("网页加载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
		assertFalse(browser.webView.getSettings().getBlockNetworkImage());
	}

	@Test
	public void downloadCarriesCookiesSavesAndOpens() throws Exception {
		// seen[0] holds the Cookie header and seen[1] the User-Agent. getFirst gives null for an
		// absent header, and each request overwrites both.
		final String[] seen = new String[2];
		// Port 0 lets the system choose a free port, which is read back through getAddress when
		// building the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			seen[0] = x.getRequestHeaders().getFirst("Cookie");
			seen[1] = x.getRequestHeaders().getFirst("User-Agent");
			x.sendResponseHeaders(200, 3);
			x.getResponseBody().write("PDF".getBytes());
			x.close();
		});
		server.start();
		String url = "http://localhost:" + server.getAddress().getPort() + "/get/data";
		// The cookie is set for localhost only, so requests to any other host name should carry
		// none.
		CookieManager.getInstance().setCookie("http://localhost", "sid=1");
		DownloadListener listener = shadowOf(browser.webView).getDownloadListener();
		listener.onDownloadStart(url, "UA", "attachment; filename=\"a%20b:c.pdf\"",
				"application/octet-stream", 3);
		// The expected name shows %20 decoded to a space and ':' replaced by '_', saved under the
		// WeBrowser folder of external storage.
		File file = new File(Environment.getExternalStorageDirectory(), "WeBrowser/a b_c.pdf");
		assertEquals("PDF", new String(Files.readAllBytes(file.toPath())));
		assertArrayEquals(new String[] { "sid=1", "UA" }, seen);
		Intent i = next();
		// The type comes from the .pdf extension, not from the octet-stream type passed in.
		assertEquals("application/pdf", i.getType());
		assertEquals(file.getPath(), i.getData().getPath());

		// another host gets no cookies; a name with no known extension keeps the given type
		listener.onDownloadStart(url.replace("localhost", "127.0.0.1"), "UA",
				"attachment; filename=\"100%\"", "application/x-foo", 3);
		assertNull(seen[0]);
		assertEquals("application/x-foo", next().getType());
		// 100% is not a valid escape and survives unchanged as the file name.
		assertTrue(new File(file.getParent(), "100%").exists());

		shadowOf(browser.getApplication()).checkActivities(true);
		// With activity checking on, no viewer resolves. With no Content-Disposition, the toast
		// names the file after the URL's last segment, data.
		listener.onDownloadStart(url, "UA", null, "application/x-foo", 3);
		assertEquals("您的手机无法打开该类型的文件：data", ShadowToast.getTextOfLatestToast());

		server.stop(0);
		// With the server stopped, the transfer fails: a failure toast appears and no intent is
		// started.
		listener.onDownloadStart(url, "UA", null, "application/x-foo", 3);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载失败"));
		assertNull(next());
	}
}
