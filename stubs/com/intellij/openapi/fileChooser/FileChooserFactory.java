// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileChooserFactory.
package com.intellij.openapi.fileChooser;

public class FileChooserFactory {
}
