/*
 * Names the three docker-compose subcommands a Ruby run configuration can launch through.
 */
package com.intellij.docker.remote.ruby.run;

public enum RubyDockerComposeCommandType {
  EXEC,
  UP,
  RUN;
}
