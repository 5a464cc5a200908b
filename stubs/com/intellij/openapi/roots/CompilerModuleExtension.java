// Stand-in for the host platform's com.intellij.openapi.roots.CompilerModuleExtension.
package com.intellij.openapi.roots;

public class CompilerModuleExtension {
}
