// Stand-in for the host platform's com.intellij.openapi.roots.ui.configuration.ClasspathEditor.
package com.intellij.openapi.roots.ui.configuration;

public class ClasspathEditor {
}
