/*
 * Reads a whole HTTP entity into memory and decodes it with the given charset, reporting progress
 * after each chunk and once more at the end; a null entity gives null.
 */
package com.qihoo.haosou.core.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 读取实体内容
 */
public class EntityReader {

	public Object readEntity(HttpEntity entity, ProgressListener listener,
			String charset) throws IOException {
		if (entity != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];

			int c = 0;
			// A negative length means unknown and is passed to the listener unchanged.
			long total = entity.getContentLength();
			long count = 0;

			InputStream inputStream = entity.getContent();
			while ((c = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, c);

				count += c;

				if (listener != null) {
					listener.onProgress(total, count, false);
				}
			}
			if (listener != null) {
				listener.onProgress(total, count, true);
			}

			byte[] result = outputStream.toByteArray();
			outputStream.close();

			inputStream.close();
			return new String(result, charset);
		} else {
			return null;
		}
	}

}
