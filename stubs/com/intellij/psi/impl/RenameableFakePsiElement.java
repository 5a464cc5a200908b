// Stand-in for the host platform's com.intellij.psi.impl.RenameableFakePsiElement.
package com.intellij.psi.impl;

public class RenameableFakePsiElement {
}
