/*
 * Reports no content categories and puts no element in any category, so gem diagram nodes offer no
 * category-based content filtering.
 */
package com.intellij.diagram.gems;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.presentation.DiagramState;

public class GemsUmlCategoryManager implements DiagramNodeContentManager {
  @Override
  public boolean isInCategory(Object element, DiagramCategory category, DiagramState presentation) {
    return false;
  }

  @Override
  public DiagramCategory[] getContentCategories() {
    return DiagramCategory.EMPTY_ARRAY;
  }
}
