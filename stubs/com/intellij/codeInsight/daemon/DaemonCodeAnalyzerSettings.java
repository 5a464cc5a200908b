// Stand-in for the host platform's com.intellij.codeInsight.daemon.DaemonCodeAnalyzerSettings.
package com.intellij.codeInsight.daemon;

public class DaemonCodeAnalyzerSettings {
}
