/*
 * Creates a SlimFileViewProvider for every requested file. It ignores the language argument and
 * passes eventSystemEnabled on as the provider's physical flag, so the Slim and Ruby tree pair is
 * built whatever language is asked for.
 */
package org.jetbrains.plugins.slim.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.FileViewProviderFactory;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;

public final class SlimRubyFileViewProviderFactory implements FileViewProviderFactory {

  @NotNull
  @Override
  public FileViewProvider createFileViewProvider(@NotNull final VirtualFile file,
                                                 final Language language,
                                                 @NotNull final PsiManager manager,
                                                 final boolean eventSystemEnabled) {
    return new SlimFileViewProvider(manager, file, eventSystemEnabled);
  }
}
