package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RDocumentationSymbolsHolder;

/**
 * Stub that keeps the documentation symbols of its element.
 */
public interface RDocSymbolsStub extends RDocumentationSymbolsHolder {
}
