/*
 * Holds the names of Ruby, view and test file templates as constants, so code can refer to each
 * template by a single spelling.
 */
package org.jetbrains.plugins.ruby.ruby.templates;

public interface RubyTemplateNames {
  
  String RUBY_FILE_HEADER = "Ruby File Header";
  String RUBY_FILE = "Ruby File";
  String RUBY_CLASS = "Ruby Class";
  String RUBY_MODULE = "Ruby Module";
  String ERB_FILE = "ERB File";
  String RXML_FILE = "RXML File";
  String RJS_FILE = "RJS File";
  String JS_FILE = "JavaScript File";
  String HAML_FILE = "HAML File";
  String SLIM_FILE = "Slim File";
  String MINI_TEST_SPEC_TEMPLATE = "MiniTest Spec Template";
  String MINI_TEST_TEMPLATE = "MiniTest Template";
  String RSPEC_TEMPLATE = "RSpec Template";
  String TEST_UNIT_TEMPLATE = "TestUnit Template";
}
