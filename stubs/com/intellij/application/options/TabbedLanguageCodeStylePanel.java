// Stand-in for the host platform's com.intellij.application.options.TabbedLanguageCodeStylePanel.
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.ArrayList;
import java.util.List;

/** Code style settings of a language in tabs; the indent tab edits the language's indent options. */
public abstract class TabbedLanguageCodeStylePanel extends CodeStyleAbstractPanel {
  private JTabbedPane myTabbedPane;
  private final List<IndentOptionsEditor> myIndentEditors = new ArrayList<>();

  protected TabbedLanguageCodeStylePanel(Language language, CodeStyleSettings currentSettings, CodeStyleSettings settings) {
    super(language, currentSettings, settings);
  }

  protected abstract void initTabs(CodeStyleSettings settings);

  protected void addIndentOptionsTab(CodeStyleSettings settings) {
    // This is always a SmartIndentOptionsEditor here, while the platform uses the editor that the
    // language's code style provider supplies.
    IndentOptionsEditor editor = new SmartIndentOptionsEditor();
    myIndentEditors.add(editor);
    tabs().addTab("Tabs and Indents", editor.createPanel());
  }

  /**
   * This adds no tab here, and neither do the blank-lines and wrapping methods below, while the
   * platform builds each of these tabs from the language's settings.
   */
  protected void addSpacesTab(CodeStyleSettings settings) {
  }

  protected void addBlankLinesTab(CodeStyleSettings settings) {
  }

  protected void addWrappingAndBracesTab(CodeStyleSettings settings) {
  }

  private JTabbedPane tabs() {
    if (myTabbedPane == null) myTabbedPane = new JTabbedPane();
    return myTabbedPane;
  }

  private CommonCodeStyleSettings.IndentOptions indentOptions(CodeStyleSettings settings) {
    return settings.getCommonSettings(getDefaultLanguage()).getIndentOptions();
  }

  @Override
  public JComponent getPanel() {
    if (myTabbedPane == null) {
      tabs();
      initTabs(getSettings());
      resetImpl(getSettings());
    }
    return myTabbedPane;
  }

  @Override
  public void apply(CodeStyleSettings settings) {
    for (IndentOptionsEditor editor : myIndentEditors) editor.apply(settings, indentOptions(settings));
  }

  @Override
  public boolean isModified(CodeStyleSettings settings) {
    for (IndentOptionsEditor editor : myIndentEditors) {
      if (editor.isModified(settings, indentOptions(settings))) return true;
    }
    return false;
  }

  @Override
  protected void resetImpl(CodeStyleSettings settings) {
    for (IndentOptionsEditor editor : myIndentEditors) editor.reset(settings, indentOptions(settings));
  }
}
