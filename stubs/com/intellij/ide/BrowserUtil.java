// Stand-in for the host platform's com.intellij.ide.BrowserUtil.
package com.intellij.ide;

public class BrowserUtil {
}
