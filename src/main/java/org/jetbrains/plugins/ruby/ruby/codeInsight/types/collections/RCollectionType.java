/*
 * Combines RType and CollectionType of RType into one interface for collection types to implement.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.collections;

import org.jetbrains.plugins.ruby.ruby.codeInsight.types.CollectionType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

public interface RCollectionType extends RType, CollectionType<RType> {
}
