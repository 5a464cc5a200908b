// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileElement.
package com.intellij.openapi.fileChooser;

public class FileElement {
}
