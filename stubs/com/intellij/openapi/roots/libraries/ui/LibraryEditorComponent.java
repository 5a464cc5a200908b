// Stand-in for the host platform's com.intellij.openapi.roots.libraries.ui.LibraryEditorComponent.
package com.intellij.openapi.roots.libraries.ui;

public class LibraryEditorComponent<T> {
}
