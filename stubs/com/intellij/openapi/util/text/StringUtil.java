// Stand-in for the host platform's com.intellij.openapi.util.text.StringUtil.
package com.intellij.openapi.util.text;

public class StringUtil {
}
