// Stand-in for the host platform's com.intellij.openapi.roots.impl.libraries.LibraryEx.
package com.intellij.openapi.roots.impl.libraries;

public class LibraryEx {
}
