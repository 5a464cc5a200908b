// Stand-in for the host platform's com.intellij.openapi.roots.libraries.NewLibraryConfiguration.
package com.intellij.openapi.roots.libraries;

/** What a library type proposes for a new library: its name, type and properties. */
public abstract class NewLibraryConfiguration {
  private final String myDefaultLibraryName;
  private final LibraryType<?> myLibraryType;
  private final LibraryProperties<?> myProperties;

  protected NewLibraryConfiguration(String defaultLibraryName, LibraryType<?> libraryType, LibraryProperties<?> properties) {
    myDefaultLibraryName = defaultLibraryName;
    myLibraryType = libraryType;
    myProperties = properties;
  }

  public LibraryProperties<?> getProperties() {
    return myProperties;
  }
}
