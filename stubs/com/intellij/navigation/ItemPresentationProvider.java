// Stand-in for the host platform's com.intellij.navigation.ItemPresentationProvider.
package com.intellij.navigation;

public interface ItemPresentationProvider<T> {
}
