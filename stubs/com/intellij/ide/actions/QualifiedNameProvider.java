// Stand-in for the host platform's com.intellij.ide.actions.QualifiedNameProvider.
package com.intellij.ide.actions;

public interface QualifiedNameProvider {
}
