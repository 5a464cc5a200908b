/*
 * Parameter definition that accepts any argument: one shared instance, reached through
 * getInstance, reports every argument as OK without looking at its content.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;

public class AnyParamDef extends ParamDef {
    /**
     * Created eagerly, and the private constructor keeps it the only instance.
     */
    private static final AnyParamDef ourInstance = new AnyParamDef();

    private AnyParamDef() {
    }

    public static AnyParamDef getInstance() {
        return ourInstance;
    }

    @NotNull
    @Override
    public InspectionResult inspectReference(@NotNull final RubyCallArgumentContext context) {
        return InspectionResult.createOkResult(context.getArgumentElement());
    }

}
