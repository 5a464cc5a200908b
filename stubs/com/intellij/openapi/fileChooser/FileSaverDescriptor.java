// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileSaverDescriptor.
package com.intellij.openapi.fileChooser;

public class FileSaverDescriptor {
}
