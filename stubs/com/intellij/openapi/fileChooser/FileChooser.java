// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileChooser.
package com.intellij.openapi.fileChooser;

public class FileChooser {
}
