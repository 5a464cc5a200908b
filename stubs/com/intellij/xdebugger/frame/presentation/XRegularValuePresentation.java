// Stand-in for the host platform's com.intellij.xdebugger.frame.presentation.XRegularValuePresentation.
package com.intellij.xdebugger.frame.presentation;

public class XRegularValuePresentation {
}
