// Stand-in for the host platform's com.intellij.psi.NavigatablePsiElement.
package com.intellij.psi;

public interface NavigatablePsiElement {
}
