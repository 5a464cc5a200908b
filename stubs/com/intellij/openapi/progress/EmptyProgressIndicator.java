// Stand-in for the host platform's com.intellij.openapi.progress.EmptyProgressIndicator.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator {
}
