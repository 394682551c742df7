package cn.org.prinezo.WeBrowser.lehuoq;

// The app's launcher activity.
public class WeBrowser extends cn.org.prinezo.WeBrowser.browser.WeBrowser {
}
