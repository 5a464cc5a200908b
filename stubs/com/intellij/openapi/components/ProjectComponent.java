// Stand-in for the host platform's com.intellij.openapi.components.ProjectComponent.
package com.intellij.openapi.components;

public interface ProjectComponent {
}
