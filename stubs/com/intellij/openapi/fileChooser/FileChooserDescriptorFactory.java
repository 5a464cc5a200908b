// Stand-in for the host platform's com.intellij.openapi.fileChooser.FileChooserDescriptorFactory.
package com.intellij.openapi.fileChooser;

public class FileChooserDescriptorFactory {
}
