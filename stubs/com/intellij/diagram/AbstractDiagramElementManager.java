// Stand-in for the Diagrams plug-in: com.intellij.diagram.AbstractDiagramElementManager.
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramState;
import com.intellij.ui.SimpleColoredText;

import javax.swing.Icon;
import java.util.Collection;

/** An element manager whose nodes have no items, and whose editor title is the element's title. */
public abstract class AbstractDiagramElementManager<T> implements DiagramElementManager<T> {
  @Override
  public String getEditorTitle(T element, DiagramState presentation, Collection<T> additionalElements) {
    return getElementTitle(element);
  }

  @Override
  public Object[] getNodeItems(T parent) {
    return new Object[0];
  }

  @Override
  public SimpleColoredText getItemType(Object element) {
    return null;
  }

  @Override
  public Icon getItemIcon(Object element, DiagramState presentation) {
    return null;
  }
}
