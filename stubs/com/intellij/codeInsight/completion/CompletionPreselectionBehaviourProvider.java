// Stand-in for the host platform's com.intellij.codeInsight.completion.CompletionPreselectionBehaviourProvider.
package com.intellij.codeInsight.completion;

public class CompletionPreselectionBehaviourProvider {
}
