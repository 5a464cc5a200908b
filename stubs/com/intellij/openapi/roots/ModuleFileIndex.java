// Stand-in for the host platform's com.intellij.openapi.roots.ModuleFileIndex.
package com.intellij.openapi.roots;

public class ModuleFileIndex {
}
