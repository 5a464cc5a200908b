// Stand-in for the host platform's com.intellij.openapi.progress.BackgroundTaskQueue.
package com.intellij.openapi.progress;

public class BackgroundTaskQueue {
}
