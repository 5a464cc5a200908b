// Stand-in for the host platform's com.intellij.execution.configurations.ParametersList.
package com.intellij.execution.configurations;

public class ParametersList {
}
