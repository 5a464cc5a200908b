// Stand-in for the host platform's com.intellij.openapi.roots.LibraryOrderEntry.
package com.intellij.openapi.roots;

public class LibraryOrderEntry {
}
