/*
 * Completion definition offering the two Ruby literals true and false for an argument. Both items
 * are built through one helper anchored at the current argument element, and the factory methods
 * are public static so the items can be produced without an instance.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;

public class BoolParam extends ParamDef {
    @Override
    public void processAllVariants(@NotNull final RubyCallArgumentContext context, @NotNull final Consumer<LookupElement> elementsConsumer) {
        elementsConsumer.consume(createLookupItemTrue(context));
        elementsConsumer.consume(createLookupItemFalse(context));
    }

    @NotNull
    private static LookupElement createSimpleLookupItem(@NotNull final RubyCallArgumentContext context, final String rubySrc) {
        // Typed None rather than Symbol or String, since true and false are offered as bare
        // literals.
        return ParamDefImplUtil.createSimpleLookupItem(rubySrc, LookupItemType.None, context.getArgumentElement(), null);
    }

    @NotNull
    public static LookupElement createLookupItemTrue(@NotNull final RubyCallArgumentContext context) {
        return createSimpleLookupItem(context, "true");
    }

    @NotNull
    public static LookupElement createLookupItemFalse(@NotNull final RubyCallArgumentContext context) {
        return createSimpleLookupItem(context, "false");
    }
}
