/*
 * Supplies Ruby's code style configuration to the IDE's settings pages. getCodeSample picks a
 * bundled Ruby sample file for each page through getSampleFileName. customizeDefaults sets the
 * starting indentation and brace spacing values. customizeSettings chooses which shared platform
 * options appear on each page, gives them Ruby wording, and adds Ruby-only options that map to
 * fields of RubyCodeStyleSettings. getIndentOptionsEditor provides a Ruby-specific editor for the
 * indent page.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.lang.Language;
import com.intellij.openapi.application.ApplicationBundle;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.settings.RubyChainCallAlignmentOptions;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings;

public class RubyLanguageCodeStyleSettingsProvider extends LanguageCodeStyleSettingsProvider {

  @NotNull
  public Language getLanguage() {
    return RubyLanguage.INSTANCE;
  }

  /**
   * The preview text is loaded as a resource relative to this class, so each named .rb sample must
   * sit in this package on the classpath.
   */
  public String getCodeSample(@NotNull SettingsType settingsType) {
    return CodeStyleAbstractPanel.readFromFile(getClass(), getSampleFileName(settingsType));
  }

  @NotNull
  private static String getSampleFileName(@NotNull final SettingsType settingsType) {
    // Four page types each get their own sample; any other settings type falls back to spacing.rb,
    // so that page previews the spacing sample.
    return (settingsType == SettingsType.BLANK_LINES_SETTINGS) ? "blanklines.rb"
      : (settingsType == SettingsType.INDENT_SETTINGS) ? "indents.rb"
      : (settingsType == SettingsType.SPACING_SETTINGS) ? "spacing.rb"
      : (settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS) ? "wrapping.rb"
      : "spacing.rb";
  }

  /**
   * Starting values: two-column indents and tabs, and a continuation indent of 4, which is twice
   * the base indent. Relative indents are turned on, and spaces inside array initializer braces
   * are enabled; the spacing page shows that last option as spacing around block braces.
   */
  protected void customizeDefaults(@NotNull final CommonCodeStyleSettings commonSettings,
                                   @NotNull final CommonCodeStyleSettings.IndentOptions indentOptions) {
    indentOptions.INDENT_SIZE = 2;
    indentOptions.TAB_SIZE = 2;
    indentOptions.CONTINUATION_INDENT_SIZE = 4;
    indentOptions.USE_RELATIVE_INDENTS = true;
    commonSettings.SPACE_WITHIN_ARRAY_INITIALIZER_BRACES = true;
  }

  /**
   * Swaps in the Ruby indent editor in place of the platform's default one.
   */
  @Override
  public IndentOptionsEditor getIndentOptionsEditor() {
    return new RubyIndentOptionsEditor();
  }

  /**
   * Each branch configures one page, and other settings types add nothing here. On a listed page,
   * only the standard options passed to showStandardOptions are shown, and any of them can be
   * relabeled afterwards.
   */
  public void customizeSettings(@NotNull final CodeStyleSettingsCustomizable consumer, @NotNull final SettingsType settingsType) {
    if (settingsType == SettingsType.INDENT_SETTINGS) {
      consumer.showStandardOptions("INDENT_WHEN_CASES");
    } else if (settingsType == SettingsType.SPACING_SETTINGS) {
      consumer.showStandardOptions("SPACE_WITHIN_BRACES", "SPACE_WITHIN_ARRAY_INITIALIZER_BRACES",
                                   "SPACE_AROUND_RELATIONAL_OPERATORS", "SPACE_AROUND_ASSIGNMENT_OPERATORS");
      // Renames keep the shared CommonCodeStyleSettings fields but show Ruby wording. For example,
      // the array-initializer flag is presented as spacing around block braces.
      consumer.renameStandardOption("SPACE_WITHIN_ARRAY_INITIALIZER_BRACES",
                                    RBundle.message("ruby.code.style.spaces.around.braces.blocks"));
      consumer.renameStandardOption("SPACE_WITHIN_BRACES",
                                    RBundle.message("ruby.code.style.spaces.around.braces"));
      consumer.renameStandardOption("SPACE_AROUND_RELATIONAL_OPERATORS",
                                    RBundle.message("ruby.code.style.spaces.around.operators.relational"));
      consumer.renameStandardOption("SPACE_AROUND_ASSIGNMENT_OPERATORS",
                                    RBundle.message("ruby.code.style.spaces.around.operators.assign"));


      // Custom options refer to a RubyCodeStyleSettings field by its string name, so that string
      // must match the field name exactly. The last argument chooses the group on the page where
      // the option appears.
      consumer.showCustomOption(RubyCodeStyleSettings.class, "SPACE_AROUND_RANGE_OPERATORS",
                                RBundle.message("ruby.code.style.spaces.around.operators.range"),
                                CodeStyleSettingsCustomizable.SPACES_AROUND_OPERATORS);

      consumer.showCustomOption(RubyCodeStyleSettings.class, "SPACE_AROUND_HASHROCKET",
                                RBundle.message("ruby.code.style.spaces.around.arrows"), CodeStyleSettingsCustomizable.SPACES_AROUND_OPERATORS);

      consumer.showCustomOption(RubyCodeStyleSettings.class, "SPACE_AROUND_OTHER_OPERATORS",
                                RBundle.message("ruby.code.style.spaces.around.operators.other"),
                                CodeStyleSettingsCustomizable.SPACES_AROUND_OPERATORS);

      // This newline option is placed in the "other" spacing group.
      consumer.showCustomOption(RubyCodeStyleSettings.class, "FORCE_NEWLINES_AROUND_VISIBILITY_MODS",
                                RBundle.message("ruby.code.style.force.newlines.around.visibility.modifiers"),
                                CodeStyleSettingsCustomizable.SPACES_OTHER);
    }
    else if (settingsType == SettingsType.WRAPPING_AND_BRACES_SETTINGS) {
      consumer.showStandardOptions("ALIGN_GROUP_FIELD_DECLARATIONS", "ALIGN_MULTILINE_PARAMETERS", "KEEP_LINE_BREAKS");
      consumer.renameStandardOption("ALIGN_GROUP_FIELD_DECLARATIONS",
                                    RBundle.message("ruby.code.style.align.right.parts.of.assignments.or.hashes"));
      // Renaming a group constant changes that group's heading, not a single option.
      consumer.renameStandardOption(CodeStyleSettingsCustomizable.WRAPPING_FIELDS_VARIABLES_GROUPS,
                                    RBundle.message("ruby.code.style.align.right.parts.of.assignments.or.hashes.group"));
      // The extra OPTIONS argument supplies the selectable choices, which makes this a multi-value
      // option instead of a single checkbox.
      consumer.showCustomOption(RubyCodeStyleSettings.class, "CHAIN_CALLS_ALIGNMENT",
                                RBundle.message("ruby.code.style.chain.methods.alignment"),
                                CodeStyleSettingsCustomizable.WRAPPING_CALL_CHAIN,
                                RubyChainCallAlignmentOptions.OPTIONS);
      // The method-parameter wrapping group is relabeled as list items.
      consumer.renameStandardOption(CodeStyleSettingsCustomizable.WRAPPING_METHOD_PARAMETERS,
                                    RBundle.message("ruby.code.style.list.items.group"));
    } else if (settingsType == SettingsType.BLANK_LINES_SETTINGS) {
      consumer.showStandardOptions("BLANK_LINES_AROUND_METHOD", "KEEP_BLANK_LINES_IN_DECLARATIONS");
      consumer.renameStandardOption("KEEP_BLANK_LINES_IN_DECLARATIONS", ApplicationBundle.message("editbox.blanklines.around.method"));
    }
  }

}
