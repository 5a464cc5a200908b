// Stand-in for the host platform's com.intellij.openapi.roots.libraries.ui.LibraryPropertiesEditor.
package com.intellij.openapi.roots.libraries.ui;

public class LibraryPropertiesEditor {
}
