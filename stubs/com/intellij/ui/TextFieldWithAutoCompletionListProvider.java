// Stand-in for the host platform's com.intellij.ui.TextFieldWithAutoCompletionListProvider.
package com.intellij.ui;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The variants a text field completes: those whose lookup string starts with the typed prefix, in order. */
public abstract class TextFieldWithAutoCompletionListProvider<T> {
  private final List<T> myVariants = new ArrayList<>();

  protected TextFieldWithAutoCompletionListProvider(Collection<T> variants) {
    setItems(variants);
  }

  public void setItems(Collection<T> variants) {
    myVariants.clear();
    if (variants != null) myVariants.addAll(variants);
  }

  /** The variants for the prefix, sorted by {@link #compare}. */
  public List<T> getItems(String prefix, boolean cached) {
    List<T> items = new ArrayList<>();
    for (T variant : myVariants) {
      if (prefix == null || getLookupString(variant).startsWith(prefix)) items.add(variant);
    }
    items.sort(this::compare);
    return Collections.unmodifiableList(items);
  }

  /** The prefix to complete: the text typed before the caret. */
  public String getPrefix(String text, int offset) {
    return text.substring(0, Math.min(offset, text.length()));
  }

  protected abstract String getLookupString(T item);

  protected Icon getIcon(T item) {
    return null;
  }

  protected String getTailText(T item) {
    return null;
  }

  protected String getTypeText(T item) {
    return null;
  }

  public int compare(T item1, T item2) {
    return getLookupString(item1).compareToIgnoreCase(getLookupString(item2));
  }

  private String myAdvertisement;

  /** The hint shown under the completion list. */
  public void setAdvertisement(String text) {
    // Only kept in this stub; no completion list shows it.
    myAdvertisement = text;
  }
}
