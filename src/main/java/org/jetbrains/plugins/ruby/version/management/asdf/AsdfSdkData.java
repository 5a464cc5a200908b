/*
 * SDK additional data for Ruby interpreters managed by asdf, tied to its handler and displayed as
 * "Asdf".
 */
package org.jetbrains.plugins.ruby.version.management.asdf;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.version.management.RubyVersionManagerSdkDataBase;

class AsdfSdkData extends RubyVersionManagerSdkDataBase<AsdfSdkData> {
    AsdfSdkData(@NotNull final AsdfVersionManagerHandler handler) {
        super(handler);
    }

    @NotNull
    @Override
    public String getPresentableText() {
        return "Asdf";
    }

    @NotNull
    @Override
    protected AsdfSdkData self() {
        // Returns this instance so the generic base class can hand back the concrete subtype.
        return this;
    }
}
