// Stand-in for the host platform's com.intellij.openapi.ui.popup.IPopupChooserBuilder.
package com.intellij.openapi.ui.popup;

import javax.swing.ListCellRenderer;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

/** Sets up a popup that lets the person choose among items. */
public interface IPopupChooserBuilder<T> {
  IPopupChooserBuilder<T> setTitle(String title);

  IPopupChooserBuilder<T> setMovable(boolean movable);

  IPopupChooserBuilder<T> setResizable(boolean resizable);

  IPopupChooserBuilder<T> setRequestFocus(boolean requestFocus);

  IPopupChooserBuilder<T> setCancelKeyEnabled(boolean enabled);

  @SuppressWarnings("rawtypes") // callers hand in renderers of any type: the items are shown as they are
  IPopupChooserBuilder<T> setRenderer(ListCellRenderer renderer);

  IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll);

  IPopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer);

  IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback);

  IPopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super Set<T>> callback);

  JBPopup createPopup();
}
