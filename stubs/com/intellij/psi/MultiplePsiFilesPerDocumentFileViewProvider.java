// Stand-in for the host platform's com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider.
package com.intellij.psi;

public class MultiplePsiFilesPerDocumentFileViewProvider {
}
