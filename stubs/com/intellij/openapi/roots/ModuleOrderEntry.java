// Stand-in for the host platform's com.intellij.openapi.roots.ModuleOrderEntry.
package com.intellij.openapi.roots;

public class ModuleOrderEntry {
}
