// Stand-in for the host platform's com.intellij.openapi.util.JDOMUtil.
package com.intellij.openapi.util;

public class JDOMUtil {
}
