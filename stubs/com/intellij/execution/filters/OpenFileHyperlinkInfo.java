// Stand-in for the host platform's com.intellij.execution.filters.OpenFileHyperlinkInfo.
package com.intellij.execution.filters;

public class OpenFileHyperlinkInfo {
}
