// Stand-in for the host platform's com.intellij.lang.documentation.DocumentationProvider.
package com.intellij.lang.documentation;

public interface DocumentationProvider {
}
