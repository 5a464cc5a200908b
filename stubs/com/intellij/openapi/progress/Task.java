// Stand-in for the host platform's com.intellij.openapi.progress.Task.
package com.intellij.openapi.progress;

public class Task {
}
