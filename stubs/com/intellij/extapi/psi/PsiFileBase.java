// Stand-in for the host platform's com.intellij.extapi.psi.PsiFileBase.
package com.intellij.extapi.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IFileElementType;

/** A PSI file of a language whose parser definition gives the file's node type. */
public abstract class PsiFileBase extends PsiFileImpl {
  private final Language myLanguage;
  private final ParserDefinition myParserDefinition;

  protected PsiFileBase(FileViewProvider viewProvider, Language language) {
    super(viewProvider);
    myLanguage = findLanguage(language, viewProvider);
    myParserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
    if (myParserDefinition == null) throw new RuntimeException("No parser definition for language " + myLanguage);
    IFileElementType nodeType = myParserDefinition.getFileNodeType();
    init(nodeType, nodeType);
  }

  private static Language findLanguage(Language baseLanguage, FileViewProvider viewProvider) {
    for (Language language : viewProvider.getLanguages()) {
      if (language.isKindOf(baseLanguage)) return language;
    }
    // With no matching language in the view provider, this stub returns the base one, unlike the
    // platform, which throws an AssertionError.
    return baseLanguage;
  }

  @Override
  public Language getLanguage() {
    return myLanguage;
  }

  public ParserDefinition getParserDefinition() {
    return myParserDefinition;
  }
}
