/*
 * Records on a PSI element which file another element came from, and later resolves that back to a
 * PSI file. set stores the context file's virtual file as user data under a key, and get reads it
 * back and asks the target's manager for the matching PSI file. Because only the virtual file is
 * kept, the PSI file is looked up again on each call rather than held.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.resolve.FileContextUtil;
import com.intellij.testFramework.LightVirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContextPsiFile {
  /**
   * User-data key under which the context virtual file is stored on the target element.
   */
  private static final Key<VirtualFile> CONTEXT_VIRTUAL_FILE_KEY = Key.create("psi.context.descriptor");
  private static final Logger LOG = Logger.getInstance(ContextPsiFile.class);


  public static void set(final @NotNull PsiElement target, final @NotNull PsiElement context) {
    final PsiFile psiFile = FileContextUtil.getContextFile(context);
    LOG.assertTrue(psiFile != null && psiFile.isValid());
    final VirtualFile virtualFile = psiFile.getVirtualFile();
    // Light in-memory files are rejected, so only a file with a virtual file of its own is
    // recorded.
    LOG.assertTrue(virtualFile != null && !(virtualFile instanceof LightVirtualFile) && virtualFile.isValid());
    CONTEXT_VIRTUAL_FILE_KEY.set(target, virtualFile);
  }

  public
  @Nullable
  static PsiFile get(@NotNull PsiElement target) {
    final VirtualFile contextVirtualFile = CONTEXT_VIRTUAL_FILE_KEY.get(target);
    // A stored file that is no longer valid, for example after deletion, yields null instead of a
    // lookup.
    if (contextVirtualFile != null && !contextVirtualFile.isValid()) return null;
    return contextVirtualFile == null ? null : target.getManager().findFile(contextVirtualFile);
  }

}
