/*
 * Does a blocking GET and reads the whole body into memory, decoding it as UTF-8; getJSONFromUrl
 * then parses that text as a single JSON object. The context argument is not used.
 */
package zaltenix.net3g.hd.app.json;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL with an HTTP GET and returns its body as text or as a parsed JSON object.
 */
public class JSONParser {

	public JSONObject getJSONFromUrl(Context context, String url) throws IOException, JSONException {
		return new JSONObject(getStringFromUrl(context, url));
	}

	public String getStringFromUrl(Context context, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((count = in.read(buffer)) > 0) {
				body.write(buffer, 0, count);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs even when reading throws, so the connection is released on every path.
			connection.disconnect();
		}
	}
}
