// Stand-in for the host platform's com.intellij.openapi.progress.util.ProgressIndicatorUtils.
package com.intellij.openapi.progress.util;

public class ProgressIndicatorUtils {
}
