// Stand-in for the host platform's com.intellij.lang.findUsages.DescriptiveNameUtil.
package com.intellij.lang.findUsages;

public class DescriptiveNameUtil {
}
