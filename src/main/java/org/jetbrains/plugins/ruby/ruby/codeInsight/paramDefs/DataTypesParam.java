/*
 * Completion definition that offers a fixed list of type names, such as Integer or BSON::ObjectId,
 * as plain lookup items for the current argument; it adds no inspection of its own.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;

public class DataTypesParam extends ParamDef {
    /**
     * The listed order is the order in which items reach the consumer.
     */
    private final String[] dataTypes = new String[] {
            "Array", "BigDecimal", "Boolean", "BSON::ObjectId", "Date", "DateTime", "Float", "Hash", "Integer", "Range", "String", "Symbol", "Time", "TimeWithZone"
    };

    @Override
    public void processAllVariants(@NotNull final RubyCallArgumentContext context, @NotNull final Consumer<LookupElement> elementsConsumer) {
        for (final String varinat : dataTypes) {
            elementsConsumer.consume(ParamDefImplUtil.createSimpleLookupItem(varinat, LookupItemType.None, context.getArgumentElement(), null));
        }
    }
}
