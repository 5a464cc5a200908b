/*
 * Builds PSI patterns for calls whose first child is a name with the text epp: the parenthesized
 * argument list of such a call, quoted text placed directly in that list, and names inside a hash
 * pair in it.
 */
package com.intellij.lang.puppet.epp;

import com.intellij.lang.puppet.PuppetTokenTypes;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;

public interface EppElementPatterns
{
	PsiElementPattern.Capture<PsiElement> EPP_PARAMETERS_PATTERN = PlatformPatterns.psiElement(PuppetTokenTypes.PARENTHESIZED_EXPRESSIONS_LIST_BLOCK)
			.withParent(PlatformPatterns.psiElement(PuppetTokenTypes.FUNCTION_CALL_EXPRESSION).withFirstChild(PlatformPatterns.psiElement(PuppetTokenTypes.REGULAR_NAME_WRAPPER)
					.withText("epp")));

	PsiElementPattern.Capture<PsiElement> EPP_TEMPLATE_REF = PlatformPatterns.psiElement(PuppetTokenTypes.QUOTED_TEXT).withParent(EPP_PARAMETERS_PATTERN);

	/**
	 * withSuperParent(2, ...) tests the hash pair's grandparent, so exactly one element must sit
	 * between the pair and the argument list.
	 */
	PsiElementPattern.Capture<PsiElement> EPP_TEMPLATE_PARAM_REF = PlatformPatterns.psiElement(PuppetTokenTypes.REGULAR_NAME_WRAPPER).withParent(PlatformPatterns.psiElement
			(PuppetTokenTypes.HASH_PAIR).withSuperParent(2, EPP_PARAMETERS_PATTERN));
}
