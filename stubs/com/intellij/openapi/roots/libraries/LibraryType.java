// Stand-in for the host platform's com.intellij.openapi.roots.libraries.LibraryType.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.ui.LibraryEditorComponent;
import com.intellij.openapi.roots.libraries.ui.LibraryPropertiesEditor;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JComponent;

/** A library type, registered under com.intellij.library.type, for libraries of one kind. */
public abstract class LibraryType<P extends LibraryProperties> {
  private final PersistentLibraryKind<P> myKind;

  protected LibraryType(PersistentLibraryKind<P> kind) {
    myKind = kind;
  }

  public final PersistentLibraryKind<P> getKind() {
    return myKind;
  }

  public abstract String getCreateActionName();

  public abstract NewLibraryConfiguration createNewLibrary(JComponent parentComponent, VirtualFile contextDirectory, Project project);

  public abstract LibraryPropertiesEditor createPropertiesEditor(LibraryEditorComponent<P> editorComponent);

  public Icon getIcon(P properties) {
    return null;
  }
}
