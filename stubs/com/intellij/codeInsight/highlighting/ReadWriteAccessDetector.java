// Stand-in for the host platform's com.intellij.codeInsight.highlighting.ReadWriteAccessDetector.
package com.intellij.codeInsight.highlighting;

public class ReadWriteAccessDetector {
}
