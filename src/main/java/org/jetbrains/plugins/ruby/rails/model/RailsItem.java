/*
 * Base of all Rails model items: holds their IDE module and resolves that module's Rails app anew
 * on every getApp call.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;

public abstract class RailsItem {
    protected Module myModule;

    protected RailsItem(@NotNull Module module) {
        myModule = module;
    }

    @NotNull
    public RailsApp getApp() {
        RailsApp app = RailsApp.fromModule(myModule);
        assert app != null;
        return app;
    }

    public Module getModule() {
        return myModule;
    }
}
