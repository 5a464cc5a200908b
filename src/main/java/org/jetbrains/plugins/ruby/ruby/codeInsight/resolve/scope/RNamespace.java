/*
 * Element with an FQN that can also report whether it is a valid namespace.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

public interface RNamespace extends RElementWithFQN {
  boolean isValidNamespace();
}
