/*
 * Service that holds attribute keys by name. On construction it lets every AttributeProvider
 * extension register its keys into this instance. It is then looked up by name, both directly and
 * through AttributeKey.isRegistered.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.attribute;

import com.intellij.openapi.components.ServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AttributeRegistry {
    @NotNull private final Map<String, AttributeKey<?>> ourAttributeKeyMap = new ConcurrentHashMap<>();

    public AttributeRegistry() {
        for (AttributeProvider attributeProvider : AttributeProvider.EP_NAME.getExtensionList()) {
            attributeProvider.registerAttributes(this);
        }
    }

    public void registerAttribute(@NotNull AttributeKey<?> attributeKey) {
        // Names must be unique. A second key with an existing name raises IllegalStateException,
        // and the message shows the earlier key object.
        AttributeKey<?> oldValue = ourAttributeKeyMap.put(attributeKey.getName(), attributeKey);
        if (oldValue != null) {
            throw new IllegalStateException("Attribute with name " + oldValue + " is already created");
        }
    }

    @NotNull
    public static AttributeRegistry getInstance() {
        return ServiceManager.getService(AttributeRegistry.class);
    }

    @Nullable
    public AttributeKey<?> getAttributeByName(@NotNull String name) {
        // Returns null for a name no provider has registered.
        return ourAttributeKeyMap.get(name);
    }
}
