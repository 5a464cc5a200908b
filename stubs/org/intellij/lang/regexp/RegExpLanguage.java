// Stand-in for the RegExp plug-in: org.intellij.lang.regexp.RegExpLanguage.
package org.intellij.lang.regexp;

import com.intellij.lang.Language;

/** The language of regular expressions. */
public class RegExpLanguage extends Language {
  public static final RegExpLanguage INSTANCE = new RegExpLanguage();

  private RegExpLanguage() {
    super("RegExp");
  }
}
