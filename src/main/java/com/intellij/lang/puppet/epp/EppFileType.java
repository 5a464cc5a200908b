/*
 * Describes .epp files to the platform as a Puppet file type bound to the EPP language, with a
 * localized description and the Puppet logo.
 */
package com.intellij.lang.puppet.epp;

import com.intellij.lang.puppet.PuppetBundle;
import com.intellij.lang.puppet.PuppetFileType;

import icons.PuppetIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class EppFileType extends PuppetFileType
{
	public static final EppFileType INSTANCE = new EppFileType();
	public static final String DEFAULT_EXTENSION = "epp";

	private EppFileType()
	{
		super(EppLanguage.INSTANCE);
	}

	@NotNull
	@Override
	public String getName()
	{
		return "EPP file";
	}

	@NotNull
	@Override
	public String getDescription()
	{
		return PuppetBundle.message("epp.filetype.description");
	}

	@NotNull
	@Override
	public String getDefaultExtension()
	{
		// Returns the same text as DEFAULT_EXTENSION, so the two must be changed together.
		return "epp";
	}

	@Override
	public Icon getIcon()
	{
		return PuppetIcons.PuppetLogo;
	}
}
