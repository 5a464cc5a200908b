// Stand-in for the host platform's com.intellij.openapi.module.impl.ModuleTypeManagerImpl.
package com.intellij.openapi.module.impl;

public class ModuleTypeManagerImpl {
}
