// Stand-in for the host platform's com.intellij.refactoring.RefactoringBundle.
package com.intellij.refactoring;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/** The refactorings' messages, by key. */
public class RefactoringBundle {
  private static final Map<String, String> MESSAGES = new HashMap<>();

  static {
    MESSAGES.put("all.invocations.and.remove.the.method", "Inline all invocations and remove the method");
    MESSAGES.put("this.invocation.only.and.keep.the.method", "Inline this invocation only and keep the method");
    MESSAGES.put("inline.command", "Inline {0}");
    MESSAGES.put("inline.local.variable.prompt", "Inline local variable ''{0}''?");
    MESSAGES.put("inline.method.border.title", "Inline");
    MESSAGES.put("inline.method.method.label", "Method {0} {1}");
    MESSAGES.put("inline.method.title", "Inline Method");
    MESSAGES.put("inline.variable.title", "Inline Variable");
    MESSAGES.put("introduce.constant.title", "Introduce Constant");
    MESSAGES.put("introduce.field.title", "Introduce Field");
    MESSAGES.put("introduce.parameter.title", "Introduce Parameter");
    MESSAGES.put("introduce.variable.title", "Introduce Variable");
    MESSAGES.put("occurrences.string", "({0} {0,choice,1#occurrence|2#occurrences})");
    MESSAGES.put("variable.is.accessed.for.writing.and.used.with.inlined", "Variable ''{0}'' is accessed for writing and used with the inlined value");
    MESSAGES.put("variable.is.never.used", "Variable ''{0}'' is never used");
    MESSAGES.put("variable.is.referenced.in.multiple.files", "Variable ''{0}'' is referenced in more than one file");
    MESSAGES.put("variable.has.no.dominating.definition", "Variable ''{0}'' has no dominating definition");
    MESSAGES.put("variable.has.no.initializer", "Variable ''{0}'' has no initializer");
    MESSAGES.put("cannot.perform.refactoring", "Cannot perform refactoring.");
  }

  public static String message(String key, Object... params) {
    String pattern = MESSAGES.get(key);
    return pattern == null ? key : MessageFormat.format(pattern, params);
  }

  public static String getCannotRefactorMessage(String message) {
    return message("cannot.perform.refactoring") + (message == null ? "" : "\n" + message);
  }
}
