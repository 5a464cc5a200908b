// Stand-in for the host platform's com.intellij.openapi.module.Module.
package com.intellij.openapi.module;

public class Module {
}
