// Stand-in for the host platform's com.intellij.openapi.module.ModuleType.
package com.intellij.openapi.module;

public class ModuleType<T> {
}
