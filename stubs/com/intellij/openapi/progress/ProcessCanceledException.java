// Stand-in for the host platform's com.intellij.openapi.progress.ProcessCanceledException.
package com.intellij.openapi.progress;

public class ProcessCanceledException {
}
