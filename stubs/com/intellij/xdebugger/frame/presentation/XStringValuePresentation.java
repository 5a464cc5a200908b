// Stand-in for the host platform's com.intellij.xdebugger.frame.presentation.XStringValuePresentation.
package com.intellij.xdebugger.frame.presentation;

public class XStringValuePresentation {
}
