package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.regexp;

public class Ruby19RegexpPropertiesProvider {
}
