/*
 * Problem categories: unsuitable SDK, Rails not found, Warbler not found.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model.validation;

public enum WarblerEnvironmentProblemEnum {
    WRONG_SDK,
    RAILS_NOT_FOUND,
    WARBLER_NOT_FOUND
}
