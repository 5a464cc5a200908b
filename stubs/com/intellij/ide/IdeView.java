// Stand-in for the host platform's com.intellij.ide.IdeView.
package com.intellij.ide;

public class IdeView {
}
