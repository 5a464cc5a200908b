// Stand-in for the host platform's com.intellij.openapi.project.DumbAwareAction.
package com.intellij.openapi.project;

public class DumbAwareAction {
}
