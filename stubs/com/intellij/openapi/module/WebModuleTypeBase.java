// Stand-in for the host platform's com.intellij.openapi.module.WebModuleTypeBase.
package com.intellij.openapi.module;

public class WebModuleTypeBase {
}
