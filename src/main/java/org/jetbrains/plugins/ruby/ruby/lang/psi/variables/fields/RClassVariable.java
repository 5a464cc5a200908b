package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RClassVariable extends RPsiElement {
}
