/*
 * Streams an HTTP entity into a file, optionally appending to a partial file, and reports
 * cumulative bytes to a listener. setStopped(true) makes the copy throw IOException at the next
 * check. The copy also fails when more bytes arrive than expected or the final count differs from
 * a known total.
 */
package com.qihoo.haosou.core.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 文件下载类
 */
public class FileDownloader {
	
	/**
	 * 用户停止下载
	 */
	private boolean stopped = false;
	
	public void setStopped(boolean isStopped) {
		stopped = isStopped;
	}

	public Object downloadToFile(HttpEntity entity, ProgressListener listener,
			String filePath, boolean append) throws IOException {
		File f = null;
		// A blank path returns null without touching the entity.
		if (TextUtils.isEmpty(filePath) || filePath.trim().length() == 0)
			return f;

		f = new File(filePath);
		if (!f.exists())
			f.createNewFile();

		if (stopped)
			throw new IOException("user stop download thread");

		long currBytes = 0;
		
		FileOutputStream fileOutputStream = null;
		if(append){
			// When appending, counting starts from the bytes already on disk, so progress covers
			// the whole file: 4000 existing plus a 6000-byte entity gives total 10000.
			currBytes = f.length();
			fileOutputStream = new FileOutputStream(filePath, true);
		}else
			fileOutputStream = new FileOutputStream(filePath);
		
		InputStream inputStream = null;
		try {
			if (stopped) 
				throw new IOException("user stop download thread");
			
			inputStream = entity.getContent();
			
			if (stopped) 
				throw new IOException("user stop download thread");
		
			long contentLength = entity.getContentLength();
			// An unknown, negative length is kept as is, which turns off both size checks below.
			long total = contentLength < 0 ? contentLength : contentLength + currBytes;
			
			byte[] buf = new byte[1024];

			int len = 0;
			while ((len = inputStream.read(buf, 0, buf.length)) > 0) {
				fileOutputStream.write(buf, 0, len);

				currBytes += len;

				listener.onProgress(total, currBytes, false);
				
				if (stopped)
					throw new IOException("user stop download thread");

				if (contentLength > 0 && currBytes > total)
					throw new IOException("fatal error");
			} // end while loop
			listener.onProgress(total, currBytes, true);
			if (total <= 0 || currBytes == total) {
				return f;
			} else {
				throw new IOException("fatal error");
			}
		} finally {
			if (fileOutputStream != null)
				fileOutputStream.close();
			if (inputStream != null)
				inputStream.close();
		}

	}

}
