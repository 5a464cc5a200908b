// Stand-in for the host platform's com.intellij.codeInsight.CodeInsightSettings.
package com.intellij.codeInsight;

import com.intellij.openapi.application.ApplicationManager;

/** The editor's smart-typing settings. */
public class CodeInsightSettings {
  public boolean AUTOINSERT_PAIR_BRACKET = true;
  public boolean AUTOINSERT_PAIR_QUOTE = true;
  public boolean SMART_INDENT_ON_ENTER = true;
  public boolean AUTOCOMPLETE_ON_CODE_COMPLETION = true;

  public static CodeInsightSettings getInstance() {
    return ApplicationManager.getApplication().getService(CodeInsightSettings.class);
  }
}
