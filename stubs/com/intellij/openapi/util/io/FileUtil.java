// Stand-in for the host platform's com.intellij.openapi.util.io.FileUtil.
package com.intellij.openapi.util.io;

public class FileUtil {
}
