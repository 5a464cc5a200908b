// Stand-in for the host platform's com.intellij.openapi.progress.impl.BackgroundableProcessIndicator.
package com.intellij.openapi.progress.impl;

public class BackgroundableProcessIndicator {
}
