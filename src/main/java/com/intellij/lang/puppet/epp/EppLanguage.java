/*
 * Declares Embedded Puppet as a template language whose base language is Puppet, shared through
 * one instance.
 */
package com.intellij.lang.puppet.epp;

import com.intellij.lang.Language;
import com.intellij.lang.puppet.PuppetLanguage;
import com.intellij.psi.templateLanguages.TemplateLanguage;

public class EppLanguage extends Language implements TemplateLanguage
{
	public static final EppLanguage INSTANCE = new EppLanguage();
	private static final String myId = "Embedded Puppet";

	private EppLanguage()
	{
		super(PuppetLanguage.INSTANCE, myId);
	}
}
