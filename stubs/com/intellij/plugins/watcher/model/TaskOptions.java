// Stand-in for the host platform's com.intellij.plugins.watcher.model.TaskOptions.
package com.intellij.plugins.watcher.model;

public class TaskOptions {
}
