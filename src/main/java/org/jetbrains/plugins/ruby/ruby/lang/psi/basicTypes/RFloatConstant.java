package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RFloatConstant extends RPsiElement {
}
