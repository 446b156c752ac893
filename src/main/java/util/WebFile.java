package util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

/**
 * A page fetched from a URL: its MIME type, and its content as a String for text pages or as bytes
 * otherwise.
 */
public class WebFile {
	private String mimeType;
	private Object content;

	public WebFile(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		String type = conn.getContentType();
		String charset = "ISO-8859-1";
		if (type != null) {
			String[] parts = type.split(";");
			mimeType = parts[0].trim().toLowerCase();
			for (String p : parts)
				if (p.trim().toLowerCase().startsWith("charset="))
					charset = p.trim().substring("charset=".length());
		}
		InputStream in = conn.getInputStream();
		try {
			if (mimeType != null && mimeType.startsWith("text/"))
				content = IOUtils.toString(in, charset);
			else
				content = IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
	}

	public String getMIMEType() {
		return mimeType;
	}

	public Object getContent() {
		return content;
	}
}
