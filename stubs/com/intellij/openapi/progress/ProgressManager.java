// Stand-in for the host platform's com.intellij.openapi.progress.ProgressManager.
package com.intellij.openapi.progress;

public class ProgressManager {
}
