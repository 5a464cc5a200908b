// Stand-in for the host platform's com.intellij.psi.FileViewProvider.
package com.intellij.psi;

public class FileViewProvider {
}
