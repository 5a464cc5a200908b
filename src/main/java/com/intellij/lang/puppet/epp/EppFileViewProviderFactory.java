/*
 * Supplies the view provider for EPP files, building a fresh EppFileViewProvider on each call.
 */
package com.intellij.lang.puppet.epp;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public class EppFileViewProviderFactory implements FileViewProviderFactory
{
	@NotNull
	@Override
	public FileViewProvider createFileViewProvider(@NotNull VirtualFile file,
												   Language language,
												   @NotNull PsiManager manager,
												   boolean eventSystemEnabled)
	{
		// The language argument is ignored; the provider works out both of its languages from the
		// file itself.
		return new EppFileViewProvider(manager, file, eventSystemEnabled);
	}
}
