// Stand-in for the host platform's com.intellij.ide.ui.OptionsSearchTopHitProvider.
package com.intellij.ide.ui;

public class OptionsSearchTopHitProvider {
}
