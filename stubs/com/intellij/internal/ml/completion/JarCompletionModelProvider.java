// Stand-in for the host platform's com.intellij.internal.ml.completion.JarCompletionModelProvider.
package com.intellij.internal.ml.completion;

public class JarCompletionModelProvider {
}
