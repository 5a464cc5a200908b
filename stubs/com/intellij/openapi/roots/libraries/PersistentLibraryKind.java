// Stand-in for the host platform's com.intellij.openapi.roots.libraries.PersistentLibraryKind.
package com.intellij.openapi.roots.libraries;

public class PersistentLibraryKind<T> {
}
