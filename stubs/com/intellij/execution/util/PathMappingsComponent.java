// Stand-in for the host platform's com.intellij.execution.util.PathMappingsComponent.
package com.intellij.execution.util;

public class PathMappingsComponent {
}
