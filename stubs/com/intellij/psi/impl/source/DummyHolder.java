// Stand-in for the host platform's com.intellij.psi.impl.source.DummyHolder.
package com.intellij.psi.impl.source;

import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.FileElement;

/** A file that only holds copied or newly made elements, with the element they were made for as context. */
public class DummyHolder extends PsiFileImpl {
  private final PsiElement myContext;
  private final Language myLanguage;

  public DummyHolder(PsiManager manager, PsiElement context, Language language) {
    super(provider(manager));
    myContext = context;
    myLanguage = language;
    init(TokenType.DUMMY_HOLDER, TokenType.DUMMY_HOLDER);
  }

  public DummyHolder(PsiManager manager, PsiElement context) {
    this(manager, context, context != null ? context.getLanguage() : Language.ANY);
  }

  private static FileViewProvider provider(PsiManager manager) {
    FileViewProvider provider = new SingleRootFileViewProvider(manager, null, false, Language.ANY);
    provider.setContent("");
    return provider;
  }

  @Override
  protected FileElement createFileElement(CharSequence text) {
    FileElement element = new FileElement(TokenType.DUMMY_HOLDER, null);
    element.setPsi(this);
    return element;
  }

  @Override
  public PsiElement getContext() {
    return myContext;
  }

  @Override
  public Language getLanguage() {
    return myLanguage;
  }

  @Override
  public String getName() {
    return "DummyHolder";
  }

  @Override
  public com.intellij.psi.PsiDirectory getContainingDirectory() {
    return null;
  }

  /** Copies stay usable after the element they were made for is gone. */
  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public com.intellij.openapi.fileTypes.FileType getFileType() {
    return myContext != null && myContext.getContainingFile() != null ? myContext.getContainingFile().getFileType() : null;
  }
}
