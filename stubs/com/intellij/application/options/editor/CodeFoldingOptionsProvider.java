// Stand-in for the host platform's com.intellij.application.options.editor.CodeFoldingOptionsProvider.
package com.intellij.application.options.editor;

public interface CodeFoldingOptionsProvider {
}
