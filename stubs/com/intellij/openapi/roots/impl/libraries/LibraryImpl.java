// Stand-in for the host platform's com.intellij.openapi.roots.impl.libraries.LibraryImpl.
package com.intellij.openapi.roots.impl.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.roots.libraries.LibraryProperties;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.roots.libraries.PersistentLibraryKind;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A library that keeps its roots by type, its excluded roots, kind and properties. */
public class LibraryImpl implements LibraryEx {
  private final LibraryTable myTable;
  private String myName;
  private PersistentLibraryKind<?> myKind;
  private LibraryProperties myProperties;
  private Map<OrderRootType, List<String>> myRoots = new LinkedHashMap<>();
  private List<String> myExcluded = new ArrayList<>();
  private boolean myDisposed;

  public LibraryImpl(String name, PersistentLibraryKind<?> kind, LibraryTable table) {
    myName = name;
    myKind = kind;
    myTable = table;
    myProperties = kind == null ? null : kind.createDefaultProperties();
  }

  private LibraryImpl(LibraryImpl from) {
    myTable = from.myTable;
    copy(from, this);
  }

  private static void copy(LibraryImpl from, LibraryImpl to) {
    to.myName = from.myName;
    to.myKind = from.myKind;
    to.myProperties = from.myProperties;
    Map<OrderRootType, List<String>> roots = new LinkedHashMap<>();
    from.myRoots.forEach((type, urls) -> roots.put(type, new ArrayList<>(urls)));
    to.myRoots = roots;
    to.myExcluded = new ArrayList<>(from.myExcluded);
  }

  @Override
  public String getName() {
    return myName;
  }

  private List<String> urls(OrderRootType type) {
    return myRoots.computeIfAbsent(type, t -> new ArrayList<>());
  }

  @Override
  public String[] getUrls(OrderRootType rootType) {
    return urls(rootType).toArray(new String[0]);
  }

  @Override
  public VirtualFile[] getFiles(OrderRootType rootType) {
    List<VirtualFile> result = new ArrayList<>();
    for (String url : urls(rootType)) {
      VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
      if (file != null) result.add(file);
    }
    return result.toArray(VirtualFile.EMPTY_ARRAY);
  }

  @Override
  public LibraryTable getTable() {
    return myTable;
  }

  @Override
  public PersistentLibraryKind<?> getKind() {
    return myKind;
  }

  @Override
  public LibraryProperties getProperties() {
    return myProperties;
  }

  @Override
  public String[] getExcludedRootUrls() {
    return myExcluded.toArray(new String[0]);
  }

  @Override
  public boolean isDisposed() {
    return myDisposed;
  }

  @Override
  public void dispose() {
    myDisposed = true;
  }

  @Override
  public ModifiableModelEx getModifiableModel() {
    LibraryImpl copy = new LibraryImpl(this);
    return new ModifiableModelEx() {
      private boolean myChanged;

      @Override
      public String getName() {
        return copy.myName;
      }

      @Override
      public void setName(String name) {
        copy.myName = name;
        myChanged = true;
      }

      @Override
      public String[] getUrls(OrderRootType rootType) {
        return copy.getUrls(rootType);
      }

      @Override
      public VirtualFile[] getFiles(OrderRootType rootType) {
        return copy.getFiles(rootType);
      }

      @Override
      public void addRoot(String url, OrderRootType rootType) {
        if (!copy.urls(rootType).contains(url)) copy.urls(rootType).add(url);
        myChanged = true;
      }

      @Override
      public void addRoot(VirtualFile file, OrderRootType rootType) {
        addRoot(file.getUrl(), rootType);
      }

      @Override
      public boolean removeRoot(String url, OrderRootType rootType) {
        myChanged = true;
        return copy.urls(rootType).remove(url);
      }

      @Override
      public void setProperties(LibraryProperties properties) {
        copy.myProperties = properties;
        myChanged = true;
      }

      @Override
      public LibraryProperties getProperties() {
        return copy.myProperties;
      }

      @Override
      public void setKind(PersistentLibraryKind<?> type) {
        copy.myKind = type;
        myChanged = true;
      }

      @Override
      public PersistentLibraryKind<?> getKind() {
        return copy.myKind;
      }

      @Override
      public void addExcludedRoot(String url) {
        if (!copy.myExcluded.contains(url)) copy.myExcluded.add(url);
        myChanged = true;
      }

      @Override
      public boolean removeExcludedRoot(String url) {
        myChanged = true;
        return copy.myExcluded.remove(url);
      }

      @Override
      public String[] getExcludedRootUrls() {
        return copy.getExcludedRootUrls();
      }

      @Override
      public void commit() {
        copy(copy, LibraryImpl.this);
        myChanged = false;
        // Commit here only copies the edits back and counts a roots change for every project, and
        // it needs no write action. The platform's library commit must run inside a write action.
        ProjectRootManager.libraryRootsChanged();
      }

      @Override
      public boolean isChanged() {
        return myChanged;
      }

      @Override
      public void dispose() {
      }
    };
  }

  @Override
  public String toString() {
    return "Library: " + myName;
  }
}
