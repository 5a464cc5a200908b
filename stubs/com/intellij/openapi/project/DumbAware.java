// Stand-in for the host platform's com.intellij.openapi.project.DumbAware.
package com.intellij.openapi.project;

public interface DumbAware {
}
