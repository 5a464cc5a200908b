// Stand-in for the host platform's com.intellij.lang.LanguageCommenters.
package com.intellij.lang;

/** The commenters registered per language ("lang.commenter"). */
public class LanguageCommenters extends LanguageExtension<Commenter> {
  public static final LanguageCommenters INSTANCE = new LanguageCommenters();

  private LanguageCommenters() {
    super("com.intellij.lang.commenter");
  }
}
