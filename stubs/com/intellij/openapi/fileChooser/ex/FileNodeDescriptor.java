// Stand-in for the host platform's com.intellij.openapi.fileChooser.ex.FileNodeDescriptor.
package com.intellij.openapi.fileChooser.ex;

public class FileNodeDescriptor {
}
