/*
 * Adapts the JFlex-generated gemset lexer to the platform lexer interface.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.lexer.FlexAdapter;

import java.io.Reader;

public class RbenvGemsetLexer extends FlexAdapter {

  public RbenvGemsetLexer() {
    // A null reader is enough because FlexAdapter feeds the text through reset.
    super(new _RbenvGemsetLexer((Reader)null));
  }
}
