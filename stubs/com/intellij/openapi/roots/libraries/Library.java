// Stand-in for the host platform's com.intellij.openapi.roots.libraries.Library.
package com.intellij.openapi.roots.libraries;

public class Library {
}
