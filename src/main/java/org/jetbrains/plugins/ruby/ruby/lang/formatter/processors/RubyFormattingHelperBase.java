/*
 * Resolves the Ruby-language slice of the code style settings and the Ruby-specific custom
 * settings once, and keeps them with the formatting mode for subclasses to read. The root settings
 * are not stored; they are reached back through the common settings.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.FormattingMode;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings;

public abstract class RubyFormattingHelperBase {

  private final CommonCodeStyleSettings myCommonSettings;
  private final RubyCodeStyleSettings   myCustomSettings;

  @NotNull private final FormattingMode myFormattingMode;

  public RubyFormattingHelperBase(final CodeStyleSettings codeStyleSettings, @NotNull FormattingMode formattingMode) {
    // Common settings are picked by RubyLanguage, so every later lookup, including the custom
    // settings below, sees Ruby values rather than the root defaults.
    myCommonSettings = codeStyleSettings.getCommonSettings(RubyLanguage.INSTANCE);
    // Custom settings are derived from the Ruby common settings, not from the root object passed
    // in.
    myCustomSettings = RubyCodeStyleSettings.getInstance(myCommonSettings);
    myFormattingMode = formattingMode;
  }

  public CommonCodeStyleSettings getCommonSettings() {
    return myCommonSettings;
  }

  /**
   * Delegates to the common settings so the root object always matches the one the Ruby settings
   * came from.
   */
  public CodeStyleSettings getRootSettings() {
    return myCommonSettings.getRootSettings();
  }

  public RubyCodeStyleSettings getCustomSettings() {
    return myCustomSettings;
  }

  @NotNull
  public FormattingMode getFormattingMode() {
    return myFormattingMode;
  }
}
