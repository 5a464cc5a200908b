/*
 * One language with the ID "Puppet"; the private constructor keeps INSTANCE the only instance.
 */
package com.intellij.lang.puppet;

import com.intellij.lang.Language;

/**
 * The Puppet manifest language.
 */
public class PuppetLanguage extends Language {
  public static final PuppetLanguage INSTANCE = new PuppetLanguage();

  private PuppetLanguage() {
    super("Puppet");
  }
}
