/*
 * Immutable description of a problem in the Warbler environment: a message for the user, a caption
 * for the corrective action offered alongside it, and a category from
 * WarblerEnvironmentProblemEnum. All three values are set once in the constructor and are only
 * read afterwards.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model.validation;

import org.jetbrains.annotations.NotNull;

public class WarblerEnvironmentProblem {
    private final String message;
    private final String fixActionCaption;
    private final WarblerEnvironmentProblemEnum type;

    public WarblerEnvironmentProblem(@NotNull String message,
                                     @NotNull String fixActionCaption,
                                     @NotNull WarblerEnvironmentProblemEnum type) {
        this.message = message;
        this.fixActionCaption = fixActionCaption;
        this.type = type;
    }

    public String getMessage(){
        return message;
    }

    public WarblerEnvironmentProblemEnum getType() {
        return type;
    }

    public String getFixActionCaption() {
        return fixActionCaption;
    }
}
