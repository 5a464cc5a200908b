package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.PsiNamedElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;

/**
 * A method identifier that may end with ? or ! (empty?, save!); always a call.
 */
public interface RFid extends RPossibleCall, PsiNamedElement {
}
