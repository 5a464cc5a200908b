// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.ShowAutoImportPass.
package com.intellij.codeInsight.daemon.impl;

public class ShowAutoImportPass {
}
