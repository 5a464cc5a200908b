// Stand-in for the host platform's com.intellij.openapi.roots.impl.libraries.LibraryTableImpl.
package com.intellij.openapi.roots.impl.libraries;

import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.roots.libraries.PersistentLibraryKind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A list of libraries; its modifiable model works on a copy of the list and writes it back on commit. */
public class LibraryTableImpl implements LibraryTable {
  public static final LibraryTableImpl APPLICATION = new LibraryTableImpl("application");

  private final String myLevel;
  private List<Library> myLibraries = new ArrayList<>();

  public LibraryTableImpl(String level) {
    myLevel = level;
  }

  @Override
  public synchronized Library[] getLibraries() {
    return myLibraries.toArray(Library.EMPTY_ARRAY);
  }

  @Override
  public Library createLibrary() {
    return createLibrary(null);
  }

  @Override
  public synchronized Library createLibrary(String name) {
    Library library = new LibraryImpl(name, null, this);
    myLibraries.add(library);
    return library;
  }

  @Override
  public synchronized void removeLibrary(Library library) {
    myLibraries.remove(library);
  }

  @Override
  public synchronized Iterator<Library> getLibraryIterator() {
    return new ArrayList<>(myLibraries).iterator();
  }

  @Override
  public synchronized Library getLibraryByName(String name) {
    for (Library library : myLibraries) {
      if (name.equals(library.getName())) return library;
    }
    return null;
  }

  @Override
  public String getTableLevel() {
    return myLevel;
  }

  @Override
  public synchronized ModifiableModel getModifiableModel() {
    List<Library> copy = new ArrayList<>(myLibraries);
    return new ModifiableModel() {
      private boolean myChanged;

      @Override
      public Library createLibrary(String name) {
        return createLibrary(name, null);
      }

      @Override
      public Library createLibrary(String name, PersistentLibraryKind<?> kind) {
        Library library = new LibraryImpl(name, kind, LibraryTableImpl.this);
        copy.add(library);
        myChanged = true;
        return library;
      }

      @Override
      public void removeLibrary(Library library) {
        myChanged |= copy.remove(library);
      }

      @Override
      public void commit() {
        synchronized (LibraryTableImpl.this) {
          myLibraries = new ArrayList<>(copy);
        }
        myChanged = false;
        ProjectRootManager.libraryRootsChanged();
      }

      @Override
      public Iterator<Library> getLibraryIterator() {
        return new ArrayList<>(copy).iterator();
      }

      @Override
      public Library getLibraryByName(String name) {
        for (Library library : copy) {
          if (name.equals(library.getName())) return library;
        }
        return null;
      }

      @Override
      public Library[] getLibraries() {
        return copy.toArray(Library.EMPTY_ARRAY);
      }

      @Override
      public boolean isChanged() {
        return myChanged;
      }
    };
  }
}
