// Stand-in for the host platform's com.intellij.openapi.progress.ProgressIndicatorProvider.
package com.intellij.openapi.progress;

public class ProgressIndicatorProvider {
}
