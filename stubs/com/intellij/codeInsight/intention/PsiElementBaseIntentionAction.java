// Stand-in for the host platform's com.intellij.codeInsight.intention.PsiElementBaseIntentionAction.
package com.intellij.codeInsight.intention;

public class PsiElementBaseIntentionAction {
}
