/*
 * Immutable holder for the message text of one problem found in a Warbler configuration.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model.validation;

import org.jetbrains.annotations.NotNull;

public class WarblerConfigProblem {
    private final String message;
    public WarblerConfigProblem(@NotNull String message) {
        this.message = message;
    }

    public String getMessage(){
        return message;
    }
}
