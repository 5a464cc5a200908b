// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpFile.
package org.intellij.lang.regexp;

import com.intellij.extapi.psi.PsiFileBase;
import com.intellij.lang.Language;
import com.intellij.psi.FileViewProvider;

/** A regular expression as a file of its own (an injected fragment). */
public class RegExpFile extends PsiFileBase {
  private final FileViewProvider myViewProvider;
  private final Language myLanguage;

  public RegExpFile(FileViewProvider viewProvider, Language language) {
    super(viewProvider, language);
    myViewProvider = viewProvider;
    myLanguage = language;
  }

  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  public Language getLanguage() {
    return myLanguage;
  }
}
