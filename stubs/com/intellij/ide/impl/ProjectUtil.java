// Stand-in for the host platform's com.intellij.ide.impl.ProjectUtil.
package com.intellij.ide.impl;

public class ProjectUtil {
}
