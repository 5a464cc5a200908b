// Stand-in for the host platform's com.intellij.psi.impl.FakePsiElement.
package com.intellij.psi.impl;

public class FakePsiElement {
}
