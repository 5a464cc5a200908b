// Stand-in for the host platform's com.intellij.psi.search.FileTypeIndex.
package com.intellij.psi.search;

public class FileTypeIndex {
}
