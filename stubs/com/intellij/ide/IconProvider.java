// Stand-in for the host platform's com.intellij.ide.IconProvider.
package com.intellij.ide;

public class IconProvider {
}
