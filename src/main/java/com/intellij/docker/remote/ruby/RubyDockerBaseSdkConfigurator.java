/*
 * Abstract Ruby remote SDK configurator base for Docker, adding no members of its own.
 */
package com.intellij.docker.remote.ruby;

import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkConfigurator;

public abstract class RubyDockerBaseSdkConfigurator extends RubyRemoteSdkConfigurator {
}
