// Stand-in for the host platform's com.intellij.uiDesigner.core.GridLayoutManager.
package com.intellij.uiDesigner.core;

public class GridLayoutManager {
}
