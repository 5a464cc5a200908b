// Stand-in for the host platform's com.intellij.openapi.roots.libraries.ui.LibraryEditorComponent.
package com.intellij.openapi.roots.libraries.ui;

import com.intellij.openapi.roots.libraries.LibraryProperties;

/** The library being edited in the settings, as a properties editor sees it. */
public interface LibraryEditorComponent<P extends LibraryProperties> {
  P getProperties();

  boolean isNewLibrary();
}
