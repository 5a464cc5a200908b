/*
 * Builds one alignment, indent, spacing and wrap processor per helper from the Ruby common
 * settings that the base class resolves, and hands out those same instances through getters, so
 * everything that asks this helper uses one shared set for the session.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.FormattingMode;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import org.jetbrains.annotations.NotNull;

public class RubyFormattingHelper extends RubyFormattingHelperBase {

  private final RubyAlignmentProcessor myAlignmentProcessor;
  private final RubyIndentProcessor    myIndentProcessor;
  private final RubySpacingProcessor   mySpacingProcessor;
  private final RubyWrapProcessor      myWrapProcessor;

  public RubyFormattingHelper(final CodeStyleSettings codeStyleSettings, @NotNull FormattingMode formattingMode) {
    // The base constructor must run first, because getCommonSettings and getFormattingMode read
    // fields it assigns; of the four processors, only alignment also receives the formatting mode.
    super(codeStyleSettings, formattingMode);

    myAlignmentProcessor = new RubyAlignmentProcessor(getCommonSettings(), getFormattingMode());
    myIndentProcessor = new RubyIndentProcessor(getCommonSettings());
    mySpacingProcessor = new RubySpacingProcessor(getCommonSettings());
    myWrapProcessor = new RubyWrapProcessor(getCommonSettings());
  }

  public RubyAlignmentProcessor getAlignmentProcessor() {
    return myAlignmentProcessor;
  }

  public RubyIndentProcessor getIndentProcessor() {
    return myIndentProcessor;
  }

  public RubySpacingProcessor getSpacingProcessor() {
    return mySpacingProcessor;
  }

  public RubyWrapProcessor getWrapProcessor() {
    return myWrapProcessor;
  }

}
