// Stand-in for the host platform's com.intellij.psi.SingleRootFileViewProvider.
package com.intellij.psi;

public class SingleRootFileViewProvider {
}
