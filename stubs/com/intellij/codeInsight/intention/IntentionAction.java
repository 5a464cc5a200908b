// Stand-in for the host platform's com.intellij.codeInsight.intention.IntentionAction.
package com.intellij.codeInsight.intention;

public interface IntentionAction {
}
