// Stand-in for the host platform's com.intellij.application.options.editor.CodeFoldingOptionsProvider.
package com.intellij.application.options.editor;

import com.intellij.openapi.options.UnnamedConfigurable;

/** A section of the code folding settings; registered under com.intellij.codeFoldingOptionsProvider. */
public interface CodeFoldingOptionsProvider extends UnnamedConfigurable {
}
