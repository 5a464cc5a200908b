package com.intellij.lang.puppet;

import com.intellij.psi.tree.IElementType;

/**
 * Token or element type of the Puppet language.
 */
public class PuppetElementType extends IElementType {
  /**
   * Every type made here belongs to the Puppet language. The parser's isParameterEnd tells Puppet
   * tokens from others by this class.
   */
  public PuppetElementType(String debugName) {
    super(debugName, PuppetLanguage.INSTANCE);
  }
}
