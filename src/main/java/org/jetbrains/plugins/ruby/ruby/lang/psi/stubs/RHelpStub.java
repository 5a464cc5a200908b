/*
 * Stub contract for help text, plus helpers that write and read it.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

public interface RHelpStub {

  String getHelp();

  public static class Helper {

    public static void writeHelp(RHelpStub stub, StubOutputStream dataStream) throws IOException {
      String help = stub.getHelp();
      // Null help is written as an empty string and readHelp turns empty back into null, so empty
      // and missing help look the same after a round trip.
      dataStream.writeUTFFast(null != help ? help : "");
    }

    public static String readHelp(StubInputStream dataStream) throws IOException {
      String help = dataStream.readUTFFast();
      return !help.isEmpty() ? help : null;
    }
  }
}
