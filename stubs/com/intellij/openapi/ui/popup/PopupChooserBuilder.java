// Stand-in for the host platform's com.intellij.openapi.ui.popup.PopupChooserBuilder.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JList;
import javax.swing.ListCellRenderer;
import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Builds a chooser popup over items (or over a list component). The stand-in host has no one to choose: showing
 * the popup prints the items and takes the preselected one, or else the first.
 */
public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
  private final List<T> myItems;
  private final JList<T> myList;
  private String myTitle = "";
  private T myPreselection;
  private Function<? super T, String> myNamer = String::valueOf;
  private Consumer<? super T> myItemChosenCallback;
  private Consumer<? super Set<T>> myItemsChosenCallback;
  private Runnable myRunnableCallback;

  public PopupChooserBuilder(List<? extends T> items) {
    myItems = new ArrayList<>(items);
    myList = null;
  }

  public PopupChooserBuilder(JList<T> list) {
    myItems = new ArrayList<>();
    for (int i = 0; i < list.getModel().getSize(); i++) myItems.add(list.getModel().getElementAt(i));
    myList = list;
  }

  @Override public PopupChooserBuilder<T> setTitle(String title) { myTitle = title == null ? "" : title; return this; }
  /**
   * This setter and the next four, down to setRenderer, ignore their argument in this stub,
   * whereas the platform builder applies each of these settings to the popup it builds.
   */
  @Override public PopupChooserBuilder<T> setMovable(boolean movable) { return this; }
  @Override public PopupChooserBuilder<T> setResizable(boolean resizable) { return this; }
  @Override public PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) { return this; }
  @Override public PopupChooserBuilder<T> setCancelKeyEnabled(boolean enabled) { return this; }
  @SuppressWarnings("rawtypes") @Override public PopupChooserBuilder<T> setRenderer(ListCellRenderer renderer) { return this; }

  @Override
  public PopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll) {
    myPreselection = preselection;
    return this;
  }

  @Override
  public PopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer) {
    myNamer = namer;
    return this;
  }

  @Override
  public PopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) {
    myItemChosenCallback = callback;
    return this;
  }

  @Override
  public PopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super Set<T>> callback) {
    myItemsChosenCallback = callback;
    return this;
  }

  /** Runs the callback when an item is chosen (the list's selection tells which). */
  public PopupChooserBuilder<T> setItemChoosenCallback(Runnable callback) {
    myRunnableCallback = callback;
    return this;
  }

  @Override
  public JBPopup createPopup() {
    return new StandInPopup() {
      @Override
      protected void choose() {
        List<String> names = new ArrayList<>();
        for (T item : myItems) names.add(myNamer.apply(item));
        T chosen = myPreselection != null && myItems.contains(myPreselection) ? myPreselection : myItems.isEmpty() ? null : myItems.get(0);
        System.out.println("[popup] " + myTitle + " " + names + " -> " + (chosen == null ? "cancelled" : myNamer.apply(chosen)));
        if (chosen == null) return;
        if (myList != null) myList.setSelectedIndex(myItems.indexOf(chosen));
        if (myItemChosenCallback != null) myItemChosenCallback.accept(chosen);
        if (myItemsChosenCallback != null) myItemsChosenCallback.accept(new LinkedHashSet<>(List.of(chosen)));
        if (myRunnableCallback != null) myRunnableCallback.run();
      }
    };
  }

  /** A popup that takes its default choice when shown. */
  abstract static class StandInPopup implements JBPopup {
    private boolean myDisposed;

    protected abstract void choose();

    @Override public void show(RelativePoint point) { choose(); }
    @Override public void showInBestPositionFor(Editor editor) { choose(); }
    @Override public void showUnderneathOf(Component component) { choose(); }
    @Override public void showCenteredInCurrentWindow(Project project) { choose(); }
    @Override public void showInFocusCenter() { choose(); }
    @Override public void cancel() { dispose(); }
    /**
     * This stub always reports false, because showing runs the choice at once and leaves nothing
     * open, whereas the platform popup reports true while it is on screen.
     */
    @Override public boolean isVisible() { return false; }
    @Override public boolean isDisposed() { return myDisposed; }
    @Override public void dispose() { myDisposed = true; }
  }
}
