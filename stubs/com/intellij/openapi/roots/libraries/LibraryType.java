// Stand-in for the host platform's com.intellij.openapi.roots.libraries.LibraryType.
package com.intellij.openapi.roots.libraries;

public class LibraryType<T> {
}
