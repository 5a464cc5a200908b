// Stand-in for the host platform's com.intellij.uiDesigner.core.Spacer.
package com.intellij.uiDesigner.core;

public class Spacer {
}
