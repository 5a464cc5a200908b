// Stand-in for the host platform's com.intellij.openapi.ui.SplitterProportionsData.
package com.intellij.openapi.ui;

import java.awt.Component;

/** The proportions of the splitters inside a component, kept under a key between runs. */
public interface SplitterProportionsData {
  void saveSplitterProportions(Component root);

  void restoreSplitterProportions(Component root);

  void externalizeToDimensionService(String key);

  void externalizeFromDimensionService(String key);
}
