/*
 * Builds one shared table of completion insert handlers that add text after the names of certain
 * Kernel, Object and Module methods.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.MethodInsertHandlerCreator;

public class DefaultInsertHandlersProvider extends RubyStaticInsertHandlersProvider {
  public static final DefaultInsertHandlersProvider INSTANCE = new DefaultInsertHandlersProvider();

  private DefaultInsertHandlersProvider() {
    describe("Kernel", emptyString(), "require", "require_relative", "load", "gem");
    // include and extend are described with a null creator rather than a snippet.
    describe("Kernel", null, "include");
    describe("Object", null, "extend");
    describe("Object", emptyString(), "require", "require_relative", "load", "gem");

    describe("Module", aliasMethod(), "alias_method");
  }

  private static MethodInsertHandlerCreator aliasMethod() {
    return simpleAfterMethod(" :<caret>new_name, :old_name");
  }

  private static MethodInsertHandlerCreator emptyString() {
    // Appends a space and an empty quoted string with the caret marker between the quotes, e.g.
    // require '|'.
    return simpleAfterMethod(" \'<caret>\'");
  }
}
