// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpSyntaxHighlighterFactory.
package org.intellij.lang.regexp;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;

/** Makes the highlighter of a dialect of regular expressions. */
public class RegExpSyntaxHighlighterFactory extends SyntaxHighlighterFactory {
  private final Language myLanguage;

  public RegExpSyntaxHighlighterFactory(Language language) {
    myLanguage = language;
  }

  public Language getLanguage() {
    return myLanguage;
  }
}
