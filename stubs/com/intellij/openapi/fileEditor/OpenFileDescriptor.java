// Stand-in for the host platform's com.intellij.openapi.fileEditor.OpenFileDescriptor.
package com.intellij.openapi.fileEditor;

public class OpenFileDescriptor {
}
