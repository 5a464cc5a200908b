/*
 * Tells JavaScript breakpoint support which file types are templates. Only language file types
 * whose language is the one registered under ID RHTML or Haml count.
 */
package com.intellij.javascript.debugger.rails;

import com.intellij.javascript.debugger.breakpoints.JavaScriptTemplateLanguageHandler;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;

import org.jetbrains.annotations.NotNull;

public class RailsJavaScriptTemplateLanguageHandler extends JavaScriptTemplateLanguageHandler {
  @Override
  public boolean isTemplateFileType(@NotNull FileType fileType) {
    if (!(fileType instanceof LanguageFileType)) {
      return false;
    }
    Language language = ((LanguageFileType)fileType).getLanguage();
    // Languages are compared by identity against the instances looked up by ID on each call.
    return language == Language.findLanguageByID("RHTML") || language == Language.findLanguageByID("Haml");
  }
}
