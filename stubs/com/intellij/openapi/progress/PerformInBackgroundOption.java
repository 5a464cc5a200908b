// Stand-in for the host platform's com.intellij.openapi.progress.PerformInBackgroundOption.
package com.intellij.openapi.progress;

public class PerformInBackgroundOption {
}
