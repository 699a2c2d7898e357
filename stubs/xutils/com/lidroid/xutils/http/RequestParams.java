// Stands in for xUtils 2 in this project: body parameters that HttpUtils sends as a multipart/form-data POST.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes every part as multipart/form-data, including text-only parts. xUtils 2 instead
 * URL-encodes body parameters when no file is added and builds its multipart entity only for file
 * uploads.
 */
public class RequestParams {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static class Part {
		final String name;
		final String value;
		final File file;
		final String mimeType;

		Part(String name, String value, File file, String mimeType) {
			this.name = name;
			this.value = value;
			this.file = file;
			this.mimeType = mimeType;
		}
	}

	private final List<Part> parts = new ArrayList<Part>();

	public void addBodyParameter(String name, String value) {
		parts.add(new Part(name, value, null, null));
	}

	public void addBodyParameter(String name, File file, String mimeType) {
		parts.add(new Part(name, null, file, mimeType));
	}

	/**
	 * Writes the parameters as a multipart/form-data body separated by boundary.
	 */
	public void writeMultipart(OutputStream out, String boundary) throws IOException {
		for (Part part : parts) {
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
			if (part.file != null) {
				head.append("; filename=\"").append(part.file.getName()).append("\"\r\n");
				head.append("Content-Type: ").append(part.mimeType).append("\r\n\r\n");
				out.write(head.toString().getBytes(UTF_8));
				InputStream in = new FileInputStream(part.file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
				out.write(head.toString().getBytes(UTF_8));
				if (part.value != null) {
					out.write(part.value.getBytes(UTF_8));
				}
			}
			out.write("\r\n".getBytes(UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
	}
}
