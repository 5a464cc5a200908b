/*
 * Registers which completion insert handler applies to RSpec DSL methods, keyed by the fully
 * qualified name of the receiving type; each describe call pairs one type with one handler creator
 * and lists the method names it covers.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyStaticInsertHandlersProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.MethodInsertHandlerCreator;

public class RSpecInsertHandlersProvider extends RubyStaticInsertHandlersProvider {

  /**
   * Shared instance; the private constructor means the registrations below run only when this
   * instance is created.
   */
  public static final RSpecInsertHandlersProvider INSTANCE = new RSpecInsertHandlersProvider();

  private RSpecInsertHandlersProvider() {

    describe("Kernel", blockCallWithoutArgs(), "describe", "context");
    describe("RSpec", blockCallWithoutArgs(), "describe", "context");
    describe("RSpec::Core::ExampleGroup", blockCallWithoutArgs(), "describe", "context");
    describe("RSpec::Core::ExampleGroup::$$SINGLETON$$", blockCallWithoutArgs(), "describe", "context");
    describe("RSpec::Core::DSL", blockCallWithoutArgs(), "describe");
    describe("RSpec::Core::ObjectExtensions", blockCallWithoutArgs(), "describe");

    describe("Spec::Example::ExampleGroupMethods", blockCallWithoutArgs(), "describe", "context");
    describe("Spec::DSL::Main", blockCallWithoutArgs(), "describe", "context");

    describe("RSpec::Core::Hooks", blockCall(), "before", "after");
    describe("Spec::Example::BeforeAndAfterHooks", blockCall(), "before", "after");

    describe("RSpec::Core::ExampleGroup::$$SINGLETON$$", rspecExample(), "it", "specify", "example", "pending", "focused");
    // This list includes the x-prefixed variants, while the RSpec::Core list above has pending and
    // focused instead.
    describe("Spec::Example::ExampleGroupMethods", rspecExample(), "it", "xit", "specify", "xspecify", "example", "xexample");

    describe("Kernel", null, "should", "should_not");
    describe("Spec::Expectations::ObjectExpectations", null, "should", "should_not");

  }

  protected static MethodInsertHandlerCreator rspecExample() {
    // Text inserted after the method name, e.g. it becomes it "should " do, a blank line and end,
    // with the <caret> marker inside the quoted description.
    return simpleAfterMethod(" \"should <caret>\" do\n" + "\n" + "end");
  }
}
