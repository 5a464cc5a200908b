// Stand-in for the host platform's com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor.
package com.intellij.codeInsight.daemon;

public class LineMarkerProviderDescriptor {
}
