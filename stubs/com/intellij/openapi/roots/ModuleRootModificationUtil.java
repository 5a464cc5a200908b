// Stand-in for the host platform's com.intellij.openapi.roots.ModuleRootModificationUtil.
package com.intellij.openapi.roots;

public class ModuleRootModificationUtil {
}
