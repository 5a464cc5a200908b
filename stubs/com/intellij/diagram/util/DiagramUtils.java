// Stand-in for the Diagrams plug-in: com.intellij.diagram.util.DiagramUtils.
package com.intellij.diagram.util;

public class DiagramUtils {
}
