// Stand-in for the Diagrams plug-in: com.intellij.diagram.BaseDiagramProvider.
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.diagram.presentation.DiagramState;

/** A provider with plain defaults: no extras, the base colours and no content categories. */
public abstract class BaseDiagramProvider<T> extends DiagramProvider<T> {
  private final DiagramExtras<T> myExtras = new DiagramExtras<>();
  private final DiagramColorManager myColorManager = new DiagramColorManagerBase();

  @Override
  public DiagramExtras<T> getExtras() {
    return myExtras;
  }

  @Override
  public DiagramColorManager getColorManager() {
    return myColorManager;
  }

  @Override
  public DiagramNodeContentManager getNodeContentManager() {
    return new DiagramNodeContentManager() {
      @Override
      public DiagramCategory[] getContentCategories() {
        return new DiagramCategory[0];
      }

      @Override
      public boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation) {
        return false;
      }
    };
  }
}
