// Stand-in for the host platform's com.intellij.openapi.components.PathMacroManager.
package com.intellij.openapi.components;

public class PathMacroManager {
}
