// Stand-in for the host platform's com.intellij.openapi.roots.impl.libraries.LibraryEx.
package com.intellij.openapi.roots.impl.libraries;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryProperties;
import com.intellij.openapi.roots.libraries.PersistentLibraryKind;

/** A library with a kind, properties and excluded roots. */
public interface LibraryEx extends Library {
  PersistentLibraryKind<?> getKind();

  LibraryProperties getProperties();

  String[] getExcludedRootUrls();

  boolean isDisposed();

  @Override
  ModifiableModelEx getModifiableModel();

  interface ModifiableModelEx extends Library.ModifiableModel {
    void setProperties(LibraryProperties properties);

    LibraryProperties getProperties();

    void setKind(PersistentLibraryKind<?> type);

    PersistentLibraryKind<?> getKind();

    void addExcludedRoot(String url);

    boolean removeExcludedRoot(String url);

    String[] getExcludedRootUrls();
  }
}
