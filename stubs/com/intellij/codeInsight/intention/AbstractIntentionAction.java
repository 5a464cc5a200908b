// Stand-in for the host platform's com.intellij.codeInsight.intention.AbstractIntentionAction.
package com.intellij.codeInsight.intention;

public class AbstractIntentionAction {
}
