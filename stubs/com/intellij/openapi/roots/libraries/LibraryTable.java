// Stand-in for the host platform's com.intellij.openapi.roots.libraries.LibraryTable.
package com.intellij.openapi.roots.libraries;

public class LibraryTable {
}
