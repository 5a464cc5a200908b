// Stand-in for the host platform's com.intellij.openapi.roots.libraries.PersistentLibraryKind.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;

/** A kind of library, known by its id, whose libraries keep properties. */
public abstract class PersistentLibraryKind<P extends LibraryProperties> {
  private final String myKindId;

  protected PersistentLibraryKind(String kindId) {
    myKindId = kindId;
  }

  public abstract P createDefaultProperties();

  public OrderRootType[] getAdditionalRootTypes() {
    return new OrderRootType[0];
  }

  @Override
  public String toString() {
    return myKindId;
  }
}
