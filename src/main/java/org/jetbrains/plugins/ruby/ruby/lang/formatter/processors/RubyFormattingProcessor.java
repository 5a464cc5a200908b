package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings;

/**
 * Base class for all Ruby formatting processors.
 */
public abstract class RubyFormattingProcessor {
  /**
   * Settings for current formatting session
   */
  protected final CommonCodeStyleSettings mySettings;
  /**
   * Both fields are fixed at construction, so a processor reflects the settings of the session
   * that created it.
   */
  protected final RubyCodeStyleSettings   myRubySettings;

  public RubyFormattingProcessor(CommonCodeStyleSettings settings) {
    mySettings = settings;
    myRubySettings = RubyCodeStyleSettings.getInstance(settings);
  }

}
