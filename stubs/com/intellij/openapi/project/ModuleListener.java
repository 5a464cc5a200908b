// Stand-in for the host platform's com.intellij.openapi.project.ModuleListener.
package com.intellij.openapi.project;

public class ModuleListener {
}
