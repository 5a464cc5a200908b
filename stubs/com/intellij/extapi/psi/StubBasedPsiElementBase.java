// Stand-in for the host platform's com.intellij.extapi.psi.StubBasedPsiElementBase.
package com.intellij.extapi.psi;

public class StubBasedPsiElementBase<T> {
}
