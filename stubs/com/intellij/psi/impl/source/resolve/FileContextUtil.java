// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.FileContextUtil.
package com.intellij.psi.impl.source.resolve;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.DummyHolder;

/** The file, or the element, that gives a piece of code its context. */
public final class FileContextUtil {
  public static final Key<PsiFile> CONTAINING_FILE_KEY = Key.create("CONTAINING_FILE_KEY");
  /**
   * The key holds the context element itself, while on the platform it holds a smart pointer to
   * the injection host.
   */
  public static final Key<PsiElement> INJECTED_IN_ELEMENT = Key.create("injectedIn");

  private FileContextUtil() {
  }

  public static PsiElement getFileContext(PsiFile file) {
    if (file instanceof DummyHolder holder) return holder.getContext();
    PsiElement context = file.getUserData(INJECTED_IN_ELEMENT);
    return context;
  }

  public static PsiFile getContextFile(PsiElement element) {
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    PsiElement context = getFileContext(file);
    return context != null ? getContextFile(context) : file.getOriginalFile();
  }
}
