/*
 * Supplies a fixed list of Zeus command names through a lazily created singleton. getCommands
 * clears and refills one shared list on each call. Every caller therefore receives the same list
 * instance, rebuilt with fresh ZeusCommand objects in array order.
 */
package org.jetbrains.plugins.ruby.rails.preload.zeus;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ZeusCommandManager {
  private final String[] myCommandNames = new String[]{"rake", "server", "generate", "destroy", "runner", "bdconcole", "console", "test", "cucumber" };

  private static class SingletonHolder {
    public static final ZeusCommandManager myInstance = new ZeusCommandManager();
  }

  public static ZeusCommandManager getInstance() {
    return SingletonHolder.myInstance;
  }

  private ZeusCommandManager() {
  }

  final List<ZeusCommand> myCommands = new ArrayList<ZeusCommand>();

  @Nullable
  public List<ZeusCommand> getCommands() {
    myCommands.clear();

    for (String name : myCommandNames) {
      myCommands.add(new ZeusCommand(name));
    }

    return myCommands;
  }

  public static class ZeusCommand {
    private final String myName;

    private ZeusCommand(String name) {
      myName = name;
    }

    public String getName() {
      return myName;
    }
  }
}
