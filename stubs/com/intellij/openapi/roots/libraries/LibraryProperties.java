// Stand-in for the host platform's com.intellij.openapi.roots.libraries.LibraryProperties.
package com.intellij.openapi.roots.libraries;

public class LibraryProperties<T> {
}
