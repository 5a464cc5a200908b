// Stand-in for the host platform's com.intellij.plugins.watcher.config.BackgroundTaskSuppressor.
package com.intellij.plugins.watcher.config;

public class BackgroundTaskSuppressor {
}
