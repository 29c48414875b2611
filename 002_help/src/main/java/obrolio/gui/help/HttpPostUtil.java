/*
 * Sends one form-encoded POST and returns the response body as text.
 */
package obrolio.gui.help;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpPostUtil {

  /**
   * posts the form parameters ("a=1&b=2") and returns the response body.
   */
  public static String post(String url, String param) throws IOException {
    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    // Connecting and reading each give up with an exception after 10 seconds.
    conn.setConnectTimeout(10000);
    conn.setReadTimeout(10000);
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    try (OutputStream out = conn.getOutputStream()) {
      out.write(param.getBytes(StandardCharsets.UTF_8));
    }
    // Any status but 200, including the other 2xx codes, is thrown as an IOException.
    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
    }
    try (InputStream in = conn.getInputStream()) {
      // The body is decoded as UTF-8, whatever charset the server declares.
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }
}
