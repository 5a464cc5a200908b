package org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.impl.basicTypes.stringLiterals;

public class ROneCharacterStringImpl {
}
