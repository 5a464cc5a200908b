// Stand-in for the host platform's com.intellij.ide.ui.SplitterProportionsDataImpl.
package com.intellij.ide.ui;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.ui.SplitterProportionsData;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/** The proportions of the splitters in a component, in depth-first order, kept under a key in the stored properties. */
public class SplitterProportionsDataImpl implements SplitterProportionsData {
  private static final String KEY_PREFIX = "splitter.proportions.";

  private final List<Float> myProportions = new ArrayList<>();

  @Override
  public void saveSplitterProportions(Component root) {
    myProportions.clear();
    collect(root, myProportions);
  }

  private static void collect(Component component, List<Float> proportions) {
    if (component instanceof Splitter splitter) proportions.add(splitter.getProportion());
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) collect(child, proportions);
    }
  }

  @Override
  public void restoreSplitterProportions(Component root) {
    restore(root, new int[]{0});
  }

  private void restore(Component component, int[] index) {
    if (component instanceof Splitter splitter && index[0] < myProportions.size()) splitter.setProportion(myProportions.get(index[0]++));
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) restore(child, index);
    }
  }

  @Override
  public void externalizeToDimensionService(String key) {
    StringBuilder text = new StringBuilder();
    for (Float proportion : myProportions) {
      if (text.length() > 0) text.append(',');
      text.append(proportion);
    }
    PropertiesComponent.getInstance().setValue(KEY_PREFIX + key, text.toString());
  }

  @Override
  public void externalizeFromDimensionService(String key) {
    String text = PropertiesComponent.getInstance().getValue(KEY_PREFIX + key);
    myProportions.clear();
    if (text == null || text.isEmpty()) return;
    for (String part : text.split(",")) {
      try {
        myProportions.add(Float.parseFloat(part));
      }
      catch (NumberFormatException ignored) {
      }
    }
  }
}
