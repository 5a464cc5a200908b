/*
 * Holds per-launch data for a Ruby command line in a user-data map under typed keys, such as the
 * runner, debug port, debugged script and port forwardings. setCommandLine links the two objects
 * both ways. This holder keeps the command line, and the command line keeps this holder under its
 * own key. getCommandLine asserts that a command line is present, so setCommandLine must be called
 * before it.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.debugger.SourcePositionConverter;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunner;

public class RubyCommandLineData extends UserDataHolderBase {
  public static final String IDE_PROCESS_DISPATCHER = "IDE_PROCESS_DISPATCHER";

  public static final Key<RubyCommandLine> COMMAND_LINE_KEY = new Key<RubyCommandLine>("COMMAND_LINE_KEY");
  public static final Key<RubyRunner> RUNNER_KEY = new Key<RubyRunner>("RUNNER_KEY");
  /**
   * The dispatcher key takes its name from the IDE_PROCESS_DISPATCHER constant, so both refer to
   * the same string.
   */
  public static final Key<Integer> DISPATCHER_KEY = new Key<Integer>(IDE_PROCESS_DISPATCHER);
  public static final Key<Integer> DEBUG_PORT_KEY = new Key<Integer>("DEBUG_PORT_KEY");
  public static final Key<String> DEBUGED_SCRIPT_KEY = new Key<String>("DEBUGED_SCRIPT_KEY");
  public static final Key<SourcePositionConverter> SOURCE_POSITION_CONVERTER_KEY =
    new Key<SourcePositionConverter>("SOURCE_POSITION_CONVERTER_KEY");
  public static final Key<Collection<PortForwarding>> PORT_FORWARDING_KEY =
    new Key<Collection<PortForwarding>>("PORT_FORWARDING_KEY");
  public static final Key<DebugGemHelper> DEBUG_GEM_HELPER_KEY = new Key<DebugGemHelper>("DEBUG_GEM_HELPER_KEY");
  public static final Key<Boolean> DEBUG_CONSOLE_ALLOWED_KEY = new Key<Boolean>("DEBUG_CONSOLE_ALLOWED_KEY");

  public static final String RUBYMINE_DEBUG_PORT = "RUBYMINE_DEBUG_PORT";
  public static final String RUBYMINE_DEBUG_VERBOSE = "RUBYMINE_DEBUG_VERBOSE";

  public void setCommandLine(@NotNull final RubyCommandLine rubyCommandLine) {
    putUserData(COMMAND_LINE_KEY, rubyCommandLine);
    // The back reference lets code that holds only the RubyCommandLine reach this holder and the
    // values stored in it.
    rubyCommandLine.putUserData(RubyCommandLine.COMMAND_LINE_DATA_KEY, this);
  }

  @NotNull
  public RubyCommandLine getCommandLine() {
    final RubyCommandLine result = getUserData(COMMAND_LINE_KEY);
    assert result != null;
    return result;
  }
}
