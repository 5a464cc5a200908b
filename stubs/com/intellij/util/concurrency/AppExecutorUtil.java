// Stand-in for the host platform's com.intellij.util.concurrency.AppExecutorUtil.
package com.intellij.util.concurrency;

public class AppExecutorUtil {
}
