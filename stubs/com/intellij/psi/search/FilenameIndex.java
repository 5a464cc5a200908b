// Stand-in for the host platform's com.intellij.psi.search.FilenameIndex.
package com.intellij.psi.search;

public class FilenameIndex {
}
