// Stand-in for the host platform's com.intellij.util.gist.PsiFileGist.
package com.intellij.util.gist;

public class PsiFileGist<T> {
}
