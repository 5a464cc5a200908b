package org.jetbrains.plugins.ruby.gem.bundler.actions;

/**
 * "bundle install": installs the gems of the module's Gemfile.
 */
public class RunBundlerInstallAction extends AbstractBundlerAction {
  public RunBundlerInstallAction() {
    super("install");
  }
}
