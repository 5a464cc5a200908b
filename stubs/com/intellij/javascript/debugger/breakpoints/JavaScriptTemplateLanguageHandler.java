// Stand-in for the JavaScript Debugger plug-in: com.intellij.javascript.debugger.breakpoints.JavaScriptTemplateLanguageHandler.
package com.intellij.javascript.debugger.breakpoints;

import com.intellij.openapi.fileTypes.FileType;

/** Tells which template files hold JavaScript that breakpoints can be set in. */
public abstract class JavaScriptTemplateLanguageHandler {
  public abstract boolean isTemplateFileType(FileType fileType);
}
