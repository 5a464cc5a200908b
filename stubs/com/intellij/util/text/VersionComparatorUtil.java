// Stand-in for the host platform's com.intellij.util.text.VersionComparatorUtil.
package com.intellij.util.text;

public class VersionComparatorUtil {
}
