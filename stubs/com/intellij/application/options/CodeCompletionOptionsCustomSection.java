// Stand-in for the host platform's com.intellij.application.options.CodeCompletionOptionsCustomSection.
package com.intellij.application.options;

public interface CodeCompletionOptionsCustomSection {
}
