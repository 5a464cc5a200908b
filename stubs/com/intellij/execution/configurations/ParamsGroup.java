// Stand-in for the host platform's com.intellij.execution.configurations.ParamsGroup.
package com.intellij.execution.configurations;

public class ParamsGroup {
}
