// Stand-in for the host platform's com.intellij.execution.configurations.ModuleRunProfile.
package com.intellij.execution.configurations;

public class ModuleRunProfile {
}
