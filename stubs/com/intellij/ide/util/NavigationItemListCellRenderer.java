// Stand-in for the host platform's com.intellij.ide.util.NavigationItemListCellRenderer.
package com.intellij.ide.util;

import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JList;

/** Renders navigation items by their presentation: text, location in gray, and icon. */
public class NavigationItemListCellRenderer extends ColoredListCellRenderer<Object> {
  @Override
  protected void customizeCellRenderer(JList<?> list, Object value, int index, boolean selected, boolean hasFocus) {
    // Only the presentation's text, gray location and icon are drawn; the platform's renderer also
    // shows the module or library at the right.
    ItemPresentation presentation = value instanceof NavigationItem item ? item.getPresentation() : null;
    if (presentation == null) {
      append(String.valueOf(value));
      return;
    }
    append(String.valueOf(presentation.getPresentableText()), SimpleTextAttributes.REGULAR_ATTRIBUTES);
    if (presentation.getLocationString() != null) append(" " + presentation.getLocationString(), SimpleTextAttributes.GRAYED_ATTRIBUTES);
    setIcon(presentation.getIcon(false));
  }
}
