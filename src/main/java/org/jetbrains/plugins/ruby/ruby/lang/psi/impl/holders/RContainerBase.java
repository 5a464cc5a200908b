package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders;

public abstract class RContainerBase<T> {
}
