// Stand-in for the host platform's com.intellij.openapi.progress.util.ProgressIndicatorBase.
package com.intellij.openapi.progress.util;

public class ProgressIndicatorBase {
}
