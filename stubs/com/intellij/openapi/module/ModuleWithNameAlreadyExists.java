// Stand-in for the host platform's com.intellij.openapi.module.ModuleWithNameAlreadyExists.
package com.intellij.openapi.module;

public class ModuleWithNameAlreadyExists {
}
