// Stand-in for the host platform's com.intellij.codeInsight.daemon.DaemonCodeAnalyzer.
package com.intellij.codeInsight.daemon;

public class DaemonCodeAnalyzer {
}
