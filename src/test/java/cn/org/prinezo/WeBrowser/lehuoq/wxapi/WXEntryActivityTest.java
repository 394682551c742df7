/*
 * Robolectric tests of the entry activity. An intent without an extInfo extra counts as an
 * app-info request and must start the launcher WeBrowser. One that carries extInfo must show that
 * text as a toast.
 */
package cn.org.prinezo.WeBrowser.lehuoq.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.org.prinezo.WeBrowser.lehuoq.WeBrowser;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	@Test
	public void appInfoRequestOpensTheBrowser() {
		WXEntryActivity entry = Robolectric.setupActivity(WXEntryActivity.class);
		assertEquals(WeBrowser.class.getName(),
				shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messageShowsItsExtInfo() {
		// buildActivity with an intent lets onCreate read the extra, and setup drives the
		// lifecycle that shows the toast.
		Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("extInfo", "你好")).setup();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}
}
