// Stand-in for the host platform's com.intellij.xdebugger.frame.presentation.XValuePresentation.
package com.intellij.xdebugger.frame.presentation;

public class XValuePresentation {
}
