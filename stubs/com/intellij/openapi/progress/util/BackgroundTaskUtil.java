// Stand-in for the host platform's com.intellij.openapi.progress.util.BackgroundTaskUtil.
package com.intellij.openapi.progress.util;

public class BackgroundTaskUtil {
}
