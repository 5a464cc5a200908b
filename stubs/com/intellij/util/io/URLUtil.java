// Stand-in for the host platform's com.intellij.util.io.URLUtil.
package com.intellij.util.io;

public class URLUtil {
}
