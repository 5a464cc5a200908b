// Stand-in for the host platform's com.intellij.util.DocumentUtil.
package com.intellij.util;

public class DocumentUtil {
}
