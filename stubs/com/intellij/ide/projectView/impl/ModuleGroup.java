// Stand-in for the host platform's com.intellij.ide.projectView.impl.ModuleGroup.
package com.intellij.ide.projectView.impl;

public class ModuleGroup {
}
