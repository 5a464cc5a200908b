// Stand-in for the JavaScript debugger plug-in: com.intellij.javascript.debugger.breakpoints.JavaScriptTemplateLanguageHandler.
package com.intellij.javascript.debugger.breakpoints;

public class JavaScriptTemplateLanguageHandler {
}
