package cn.org.prinezo.WeBrowser.browser;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class Downloader {
	/**
	 * Saves url as dir + fileName under external storage.
	 * 
	 * @return the file, or null when it could not be saved.
	 */
	File download(final String url, String dir, String fileName,
			final String cookies, final String userAgent) {
		final File folder = new File(Environment.getExternalStorageDirectory(), dir);
		if (!folder.isDirectory() && !folder.mkdirs())
			return null;
		final File file = new File(folder, fileName);
		final boolean[] saved = new boolean[1];
		// Android refuses network on the main thread, so the transfer runs on a worker thread.
		final Thread worker = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
					if (cookies != null)
						c.setRequestProperty("Cookie", cookies);
					c.setRequestProperty("User-Agent", userAgent);
					try (InputStream in = c.getInputStream();
							OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0;)
							out.write(buffer, 0, n);
					}
					saved[0] = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			return null;
		}
		return saved[0] ? file : null;
	}
}
