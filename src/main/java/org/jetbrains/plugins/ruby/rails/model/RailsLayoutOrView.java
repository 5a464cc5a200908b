/*
 * Common view contract that adds the owning controller and a partial flag.
 */
package org.jetbrains.plugins.ruby.rails.model;

import org.jetbrains.annotations.Nullable;

public interface RailsLayoutOrView extends RailsBaseView {
    @Nullable
    RailsController getController();

    boolean isPartial();
}
