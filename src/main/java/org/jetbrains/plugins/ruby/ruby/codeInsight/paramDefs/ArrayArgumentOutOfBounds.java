/*
 * Inspection definition that always reports a warning on the argument, whatever it holds, citing
 * the expected array size in the message.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;

/**
 * Warns that an array argument does not have the expected number of elements.
 */
public class ArrayArgumentOutOfBounds extends ParamDef {
    /**
     * Only inserted into the warning text; it is never compared with the argument here.
     */
    private final int myExpectedSize;

    public ArrayArgumentOutOfBounds(final int expectedSize) {
        myExpectedSize= expectedSize;
    }

    @NotNull
    @Override
    public InspectionResult inspectReference(@NotNull final RubyCallArgumentContext context) {
        return InspectionResult.createWarningResult(
                context.getArgumentElement(), RBundle.message("inspection.paramdef.array.arg.out.of.bounds.warning", myExpectedSize)
        );
    }
}
