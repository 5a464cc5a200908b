// Stand-in for the host platform's com.intellij.navigation.ItemPresentationProvider.
package com.intellij.navigation;

/** Gives the presentation of items of a class ("itemPresentationProvider", forClass). */
public interface ItemPresentationProvider<T> {
  ItemPresentation getPresentation(T item);
}
