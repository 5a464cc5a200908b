/*
 * Reference node type that reports whether it uses safe navigation.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.references;

public interface RDotReference extends RReference{
	
  boolean isSafeNavigation();
}
