// Stand-in for the host platform's com.intellij.psi.FileViewProviderFactory.
package com.intellij.psi;

public interface FileViewProviderFactory {
}
