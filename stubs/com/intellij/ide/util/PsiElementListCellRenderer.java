// Stand-in for the host platform's com.intellij.ide.util.PsiElementListCellRenderer.
package com.intellij.ide.util;

import com.intellij.openapi.ui.popup.IPopupChooserBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;

import javax.swing.JList;
import java.util.Comparator;

/** Renders PSI elements in a list: the element's text, then its container's text in gray, with its icon. */
public abstract class PsiElementListCellRenderer<T extends PsiElement> extends ColoredListCellRenderer<Object> {
  public abstract String getElementText(T element);

  protected abstract String getContainerText(T element, String name);

  protected abstract int getIconFlags();

  @Override
  @SuppressWarnings("unchecked")
  protected void customizeCellRenderer(JList<?> list, Object value, int index, boolean selected, boolean hasFocus) {
    if (!(value instanceof PsiElement)) {
      append(String.valueOf(value));
      return;
    }
    T element = (T)value;
    String name = getElementText(element);
    append(name == null ? "" : name, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    String container = getContainerText(element, name);
    if (container != null && !container.isEmpty()) append(" " + container, SimpleTextAttributes.GRAYED_ATTRIBUTES);
    setIcon(element.getIcon(getIconFlags()));
  }

  /** Orders elements by their text, then by their container's text. */
  @SuppressWarnings("unchecked")
  public Comparator<T> getComparator() {
    return Comparator.comparing((T element) -> String.valueOf(getElementText(element)))
      .thenComparing(element -> String.valueOf(getContainerText(element, getElementText(element))));
  }

  /** Lets the chooser filter its items by the text shown for them. */
  @SuppressWarnings("unchecked")
  public void installSpeedSearch(IPopupChooserBuilder builder) {
    builder.setNamerForFiltering(o -> o instanceof PsiElement ? getElementText((T)o) : String.valueOf(o));
  }
}
