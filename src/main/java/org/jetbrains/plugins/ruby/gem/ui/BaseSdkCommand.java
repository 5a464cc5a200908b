/*
 * Base for a command bound to one SDK, which a subclass must be able to undo.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.projectRoots.Sdk;

public abstract class BaseSdkCommand {

    protected final Sdk mySdk;

    public BaseSdkCommand(final Sdk sdk) {
        mySdk = sdk;
    }

    public abstract void undo();

}
