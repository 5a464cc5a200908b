// Stand-in for the host platform's com.intellij.pom.Navigatable.
package com.intellij.pom;

/** Something that can be shown to the user: opened in an editor, selected in a view. */
public interface Navigatable {
  Navigatable[] EMPTY_NAVIGATABLE_ARRAY = new Navigatable[0];

  void navigate(boolean requestFocus);

  boolean canNavigate();

  boolean canNavigateToSource();
}
