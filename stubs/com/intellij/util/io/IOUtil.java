// Stand-in for the host platform's com.intellij.util.io.IOUtil.
package com.intellij.util.io;

public class IOUtil {
}
