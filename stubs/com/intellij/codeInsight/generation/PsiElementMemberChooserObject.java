// Stand-in for the host platform's com.intellij.codeInsight.generation.PsiElementMemberChooserObject.
package com.intellij.codeInsight.generation;

public class PsiElementMemberChooserObject {
}
