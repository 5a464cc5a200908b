// Stand-in for the Diagrams plug-in: com.intellij.diagram.PsiDiagramNode.
package com.intellij.diagram;

public class PsiDiagramNode<T> {
}
