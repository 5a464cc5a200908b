// Stand-in for the host platform's com.intellij.openapi.roots.libraries.LibraryTable.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.impl.libraries.LibraryTableImpl;

import java.util.Iterator;

/** The libraries of the application or of a module. */
public interface LibraryTable {
  Library[] getLibraries();

  Library createLibrary();

  Library createLibrary(String name);

  void removeLibrary(Library library);

  Iterator<Library> getLibraryIterator();

  Library getLibraryByName(String name);

  String getTableLevel();

  ModifiableModel getModifiableModel();

  /**
   * The platform's LibraryTable has no such method; its application-level table comes from
   * LibraryTablesRegistrar.
   */
  static LibraryTable application() {
    return LibraryTableImpl.APPLICATION;
  }

  interface ModifiableModel {
    Library createLibrary(String name);

    Library createLibrary(String name, PersistentLibraryKind<?> kind);

    void removeLibrary(Library library);

    void commit();

    Iterator<Library> getLibraryIterator();

    Library getLibraryByName(String name);

    Library[] getLibraries();

    boolean isChanged();
  }
}
