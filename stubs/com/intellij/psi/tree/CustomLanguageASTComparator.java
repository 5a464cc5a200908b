// Stand-in for the host platform's com.intellij.psi.tree.CustomLanguageASTComparator.
package com.intellij.psi.tree;

public interface CustomLanguageASTComparator {
}
