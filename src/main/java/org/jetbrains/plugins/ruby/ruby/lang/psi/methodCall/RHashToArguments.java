/*
 * PSI element interface with no members beyond RPsiElement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RHashToArguments extends RPsiElement {

}
