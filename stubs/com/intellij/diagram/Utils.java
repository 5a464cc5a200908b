// Stand-in for the Diagrams plug-in: com.intellij.diagram.Utils.
package com.intellij.diagram;

public class Utils {
}
