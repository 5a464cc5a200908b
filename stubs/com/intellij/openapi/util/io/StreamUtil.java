// Stand-in for the host platform's com.intellij.openapi.util.io.StreamUtil.
package com.intellij.openapi.util.io;

public class StreamUtil {
}
