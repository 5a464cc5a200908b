/*
 * Configures the SM test runner console for Ruby runs. Locations resolve through
 * RubyQualifiedNameUrlProvider, and service messages are declared to carry a newline prefix. On
 * Windows it installs a converter that joins a "##teamcity[" service message split over several
 * output chunks, before the standard parser sees it. Each output type gets its own buffer of
 * pending lines and a running bracket balance.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.process.ProcessOutputType;
import com.intellij.execution.testframework.TestConsoleProperties;
import com.intellij.execution.testframework.sm.SMCustomMessagesParsing;
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.SystemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.testing.RubyQualifiedNameUrlProvider;

public class RubySmtRunnerConsoleProperties extends SMTRunnerConsoleProperties implements SMCustomMessagesParsing {
  RubySmtRunnerConsoleProperties(@NotNull RunConfiguration config, @NotNull String testFrameworkName, @NotNull Executor executor) {
    super(config, testFrameworkName, executor);
  }

  @Nullable
  @Override
  public SMTestLocator getTestLocator() {
    return RubyQualifiedNameUrlProvider.INSTANCE;
  }

  @Override
  public boolean serviceMessageHasNewLinePrefix() {
    return true;
  }

  @Override
  public OutputToGeneralTestEventsConverter createTestEventsConverter(@NotNull String testFrameworkName,
                                                                      @NotNull TestConsoleProperties consoleProperties) {
    if (!SystemInfo.isWindows) {
      return new OutputToGeneralTestEventsConverter(testFrameworkName, consoleProperties);
    }
    // Service messages may be split over several lines on Windows; collect them until the brackets balance
    return new OutputToGeneralTestEventsConverter(testFrameworkName, consoleProperties) {
      // Keyed by output type, so stdout and stderr fragments are buffered separately.
      final Map<Key, SMBuffer> mySMLines = new ConcurrentHashMap<>();

      @Override
      public void process(String text, Key outputType) {
        final ProcessOutputType processOutputType = ProcessOutputType.tryCast(outputType);
        // Text that is not process output bypasses buffering entirely.
        if (processOutputType == null) {
          super.process(text, outputType);
          return;
        }
        SMBuffer smBuffer = getSMLinesForKey(outputType);
        if (smBuffer.mySMLines.size() == 0) {
          if (text.startsWith("##teamcity[")) {
            final int initialBracketBalance = 0;
            final int bracketBalance = getBracketBalance(text, initialBracketBalance);
            // Example: "##teamcity[testStarted name='a" gives balance 1, so it is held back. A
            // complete "##teamcity[x]" gives 0 and passes straight through.
            if (bracketBalance > initialBracketBalance) {
              smBuffer.mySMLines.add(text);
              smBuffer.myBracketBalance = bracketBalance;
              return;
            }
          }
          super.process(text, outputType);
        }
        else {
          // A continuation chunk carries on from the stored balance rather than starting at zero.
          smBuffer.myBracketBalance = getBracketBalance(text, smBuffer.myBracketBalance);
          smBuffer.mySMLines.add(text);
          if (smBuffer.myBracketBalance == 0) {
            // Lines are trimmed before joining, so the newlines and indentation that split the
            // message disappear. "##teamcity[a name='x" plus " y']" becomes "##teamcity[a
            // name='xy']".
            text = smBuffer.mySMLines.stream().map(String::trim).collect(Collectors.joining());
            // Clearing the map drops the buffers of every output type. The next chunk for any key
            // starts with a fresh buffer.
            mySMLines.clear();
            super.process(text, outputType);
          }
          else if (smBuffer.myBracketBalance < 0) {
            // An unmatched closing bracket means the text was not one split message, so each
            // buffered chunk is passed on unchanged and in order.
            for (String s : smBuffer.mySMLines) {
              super.process(s, outputType);
            }
            mySMLines.clear();
          }
        }
      }

      private SMBuffer getSMLinesForKey(Key key) {
        return mySMLines.computeIfAbsent(key, k -> new SMBuffer());
      }

      // '|' escapes the next character; returns -1 once a closing bracket is unmatched
      private int getBracketBalance(String text, int initialBracketBalance) {
        // Example: "[a|]b]" from 0 goes to 1 at '[', skips the escaped ']', and returns to 0 at
        // the last ']'.
        int bracketBalance = initialBracketBalance;
        for (int i = 0; i < text.length(); i++) {
          final char charAt = text.charAt(i);
          if (charAt == '|') {
            i++;
          }
          else {
            if (charAt == '[') {
              bracketBalance++;
            }
            if (charAt == ']') {
              if (--bracketBalance < 0) return -1;
            }
          }
        }
        return bracketBalance;
      }
    };
  }

  /**
   * Pending chunks and the running bracket balance for one output type; the list is empty when
   * nothing is pending.
   */
  private static class SMBuffer {
    List<String> mySMLines = new ArrayList<>();
    int myBracketBalance;
  }
}
