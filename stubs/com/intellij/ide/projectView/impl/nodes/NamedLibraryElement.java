// Stand-in for the host platform's com.intellij.ide.projectView.impl.nodes.NamedLibraryElement.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.openapi.actionSystem.DataKey;

/** A library shown in the project view, by its name. */
public final class NamedLibraryElement {
  public static final DataKey<NamedLibraryElement[]> ARRAY_DATA_KEY = DataKey.create("namedLibrary.array");

  private final String myName;

  public NamedLibraryElement(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
