// Stand-in for the host platform's com.intellij.openapi.util.io.StreamUtil.
package com.intellij.openapi.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class StreamUtil {
  public static String readText(InputStream stream, Charset charset) throws IOException {
    return new String(stream.readAllBytes(), charset == null ? StandardCharsets.UTF_8 : charset);
  }

  public static String readText(InputStream stream, String encoding) throws IOException {
    return readText(stream, Charset.forName(encoding));
  }

  public static String readText(Reader reader) throws IOException {
    StringBuilder result = new StringBuilder();
    char[] buffer = new char[8192];
    for (int n; (n = reader.read(buffer)) > 0; ) result.append(buffer, 0, n);
    return result.toString();
  }
}
