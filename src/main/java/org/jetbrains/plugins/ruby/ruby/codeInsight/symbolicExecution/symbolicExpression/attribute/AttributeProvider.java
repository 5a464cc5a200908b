/*
 * Extension point through which plugins add attribute keys. The AttributeRegistry constructor
 * calls registerAttributes on each provider.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.attribute;

import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;

public interface AttributeProvider {
    ExtensionPointName<AttributeProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.attributeProvider");

    void registerAttributes(@NotNull AttributeRegistry attributeRegistry);
}
