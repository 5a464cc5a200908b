// Stand-in for the host platform's com.intellij.openapi.progress.ProgressIndicator.
package com.intellij.openapi.progress;

public class ProgressIndicator {
}
