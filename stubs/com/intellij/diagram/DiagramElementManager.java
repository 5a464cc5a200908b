// Stand-in for the Diagrams plug-in: com.intellij.diagram.DiagramElementManager.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.ui.SimpleColoredText;

import javax.swing.Icon;
import java.util.Collection;

/** Tells which elements a diagram takes as nodes, and their titles, items and tooltips. */
public interface DiagramElementManager<T> {
  T findInDataContext(DataContext context);

  boolean isAcceptableAsNode(Object element);

  String getElementTitle(T element);

  SimpleColoredText getItemName(Object element, DiagramState presentation);

  String getNodeTooltip(T element);

  String getEditorTitle(T element, DiagramState presentation, Collection<T> additionalElements);

  Object[] getNodeItems(T parent);

  SimpleColoredText getItemType(Object element);

  Icon getItemIcon(Object element, DiagramState presentation);
}
