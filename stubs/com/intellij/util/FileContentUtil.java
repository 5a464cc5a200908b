// Stand-in for the host platform's com.intellij.util.FileContentUtil.
package com.intellij.util;

public class FileContentUtil {
}
