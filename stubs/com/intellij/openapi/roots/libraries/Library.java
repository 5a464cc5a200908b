// Stand-in for the host platform's com.intellij.openapi.roots.libraries.Library.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

/** A named set of roots, by root type. */
public interface Library extends Disposable {
  Library[] EMPTY_ARRAY = new Library[0];

  String getName();

  String[] getUrls(OrderRootType rootType);

  VirtualFile[] getFiles(OrderRootType rootType);

  ModifiableModel getModifiableModel();

  LibraryTable getTable();

  interface ModifiableModel extends Disposable {
    String getName();

    void setName(String name);

    String[] getUrls(OrderRootType rootType);

    VirtualFile[] getFiles(OrderRootType rootType);

    void addRoot(String url, OrderRootType rootType);

    void addRoot(VirtualFile file, OrderRootType rootType);

    boolean removeRoot(String url, OrderRootType rootType);

    void commit();

    boolean isChanged();
  }
}
