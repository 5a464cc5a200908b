// Stand-in for the host platform's com.intellij.application.options.CodeCompletionOptionsCustomSection.
package com.intellij.application.options;

import com.intellij.openapi.options.UnnamedConfigurable;

/** A section of the code completion settings; registered under com.intellij.codeCompletionConfigurable. */
public interface CodeCompletionOptionsCustomSection extends UnnamedConfigurable {
}
