// Stand-in for the host platform's com.intellij.uiDesigner.core.GridConstraints.
package com.intellij.uiDesigner.core;

public class GridConstraints {
}
