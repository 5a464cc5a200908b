// Stand-in for the host platform's com.intellij.openapi.roots.DependencyScope.
package com.intellij.openapi.roots;

public class DependencyScope {
}
