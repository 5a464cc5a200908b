package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

/**
 * Marker interface for duck types.
 */
public interface RDuckType extends RType {

}
