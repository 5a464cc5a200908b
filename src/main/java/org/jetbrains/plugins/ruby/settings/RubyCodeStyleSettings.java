package org.jetbrains.plugins.ruby.settings;

import com.intellij.application.options.CodeStyle;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

import org.jetbrains.annotations.NotNull;

/**
 * Ruby's own code style options. The option names are the field names: the settings page shows them by name.
 */
public class RubyCodeStyleSettings extends CustomCodeStyleSettings {
  /** Write "def foo(a, b)" rather than "def foo a, b". */
  public boolean PARENTHESES_AROUND_METHOD_ARGUMENTS = true;
  /** 0: no alignment of chained calls, 1: align the chain on the first call, 2: align on the dots. */
  public int CHAIN_CALLS_ALIGNMENT = 0;
  public boolean INDENT_WHEN_CASES = false;
  public boolean INDENT_PUBLIC_METHODS = false;
  public boolean INDENT_PROTECTED_METHODS = false;
  public boolean INDENT_PRIVATE_METHODS = false;
  public boolean FORCE_NEWLINES_AROUND_VISIBILITY_MODS = true;
  public boolean SPACE_AROUND_HASHROCKET = true;
  public boolean SPACE_AROUND_RANGE_OPERATORS = false;
  public boolean SPACE_AROUND_OTHER_OPERATORS = true;

  public RubyCodeStyleSettings(@NotNull CodeStyleSettings container) {
    // This is the tag name under which these options are saved. Renaming it leaves values saved
    // under the old name unread.
    super("RubyCodeStyleSettings", container);
  }

  @NotNull
  public static RubyCodeStyleSettings getInstance(@NotNull CodeStyleSettings settings) {
    return settings.getCustomSettings(RubyCodeStyleSettings.class);
  }

  @NotNull
  public static RubyCodeStyleSettings getInstance(@NotNull CommonCodeStyleSettings settings) {
    // Common settings with no root fall back to the defaults.
    CodeStyleSettings root = settings.getRootSettings();
    return getInstance(root != null ? root : CodeStyleSettings.getDefaults());
  }

  /**
   * @return the settings that apply to the element's file
   */
  @NotNull
  public static RubyCodeStyleSettings getInstance(@NotNull PsiElement element) {
    PsiFile file = element.getContainingFile();
    // An element outside any file takes the project's settings instead of a file's.
    return getInstance(file != null ? CodeStyle.getSettings(file) : CodeStyle.getSettings(element.getProject()));
  }

  @NotNull
  public static RubyCodeStyleSettings getInstance(@NotNull Editor editor) {
    // This takes the project's settings, not those of the particular file open in the editor.
    return getInstance(CodeStyle.getSettings(editor.getProject()));
  }
}
