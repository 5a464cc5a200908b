/*
 * Supplies one file element type, built by RubyCodeInHAMLType, used as the root element for Ruby
 * code embedded in HAML.
 */
package org.jetbrains.plugins.haml.ruby;

import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.plugins.haml.psi.HAMLElementTypes;
import org.jetbrains.plugins.haml.ruby.psi.RubyCodeInHAMLType;

public interface HAMLRubyElementTypes extends HAMLElementTypes {

    IFileElementType RUBY_DECLARATIONS_IN_HAML_ROOT = new RubyCodeInHAMLType("RUBY_CODE_IN_HAML_ROOT");

}
