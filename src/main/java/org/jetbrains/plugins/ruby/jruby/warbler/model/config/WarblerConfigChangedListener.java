/*
 * Callback interface with one no-argument method signalling that a configuration changed.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model.config;

public interface WarblerConfigChangedListener {
    void configChanged();
}
