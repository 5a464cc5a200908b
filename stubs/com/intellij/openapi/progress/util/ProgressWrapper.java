// Stand-in for the host platform's com.intellij.openapi.progress.util.ProgressWrapper.
package com.intellij.openapi.progress.util;

public class ProgressWrapper {
}
