package org.jetbrains.plugins.ruby.ruby.run.configuration.remote;

/**
 * Where a remote debugger listens and how its paths map to the project's: shared by the remote
 * debug configuration and its form.
 */
public interface RubyRemoteDebugConfigurationParams {
  String getRemoteHost();

  void setRemoteHost(String remoteHost);

  /**
   * The form reports -1 for a port that is empty or not a number.
   */
  int getPort();

  void setPort(int port);

  int getDispatcherPort();

  void setDispatcherPort(int dispatcherPort);

  String getRemoteRoot();

  void setRemoteRoot(String remoteRoot);

  String getLocalRoot();

  void setLocalRoot(String localRoot);
}
