/*
 * Names of RbConfig::CONFIG entries read by RbConfig's accessor methods.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

public interface RbConfigKeys {
  String RUBY_LIB_PREFIX = "rubylibprefix";
  String RUBY_VERSION = "ruby_version";
  String LIB_DIR = "libdir";
}
