// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileChooserDescriptor.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptor {
}
