/*
 * Splits Ruby console process output into colored chunks and prints them into the console view
 * stored on the history viewer. Standard output, or output whose key prints as the default colors
 * escape, loses a leading input prompt, which becomes the console prompt. Number, string and
 * symbol literals in it get their own content types. Other output passes through unchanged. Each
 * chunk is also relayed to the debug session through the handler. A chunk equal to the console's
 * last input is dropped once.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleProcessHandlerEx;

public final class RubyConsoleTextProcessor {
  public static final String INPUT_PREFIX = ">>";
  private static final String INPUT_CONTINUATION_PREFIX = "?>";

  /**
   * Matches digits with optional underscore groups and a fraction, such as "1_000.5", when not
   * preceded by a word character, '#', '$' or '='; in "a=5" the 5 stays plain.
   */
  private static final String NUMBERS = "(?<![\\w_#$=])(\\d+(?:_\\d+)*(?:\\.\\d+)?)";
  /**
   * Matches a double-quoted or single-quoted string on one line; a single quote right after a word
   * character, as in "don't", does not start a string.
   */
  private static final String STRINGS = "((?:\"[^\"\n]*\")|(?:(?<!\\w)'[^'\n]*'))";
  /**
   * Matches a colon followed by lowercase letters or underscores, not after a colon or word
   * character, so "::foo" and "a:b" are left plain.
   */
  private static final String SYMBOLS = "((?<![:\\w]):[a-z_]+)";

  private static final Pattern CODE_ELEMENT_PATTERN = Pattern.compile(NUMBERS + "|" + STRINGS + "|" + SYMBOLS);

  private static final Key STRING_KEY = new Key("RUBY_STRING");
  private static final Key NUMBER_KEY = new Key("RUBY_NUMBER");
  private static final Key SYMBOL_KEY = new Key("RUBY_SYMBOL");

  private static final String DEFAULT_COLORS_KEY = "\033[0;0m";

  static {
    // Maps the keys to Ruby highlighter colors so getConsoleViewType can resolve them in
    // addTextChunk; the static block runs before any instance exists.
    ConsoleViewContentType.registerNewConsoleViewType(STRING_KEY, RubyHighlighter.SIMPLE_STRING);
    ConsoleViewContentType.registerNewConsoleViewType(NUMBER_KEY, RubyHighlighter.NUMBER);
    ConsoleViewContentType.registerNewConsoleViewType(SYMBOL_KEY, RubyHighlighter.SYMBOL);
  }

  private final RubyConsoleProcessHandlerEx myConsoleHandler;

  public RubyConsoleTextProcessor(@NotNull RubyConsoleProcessHandlerEx handler) {
    myConsoleHandler = handler;
  }

  public void textAvailable(@NotNull final List<Pair<String, Key>> chunks) {
    // If the history viewer carries no console view, the output is dropped.
    final ConsoleViewImpl consoleView = (ConsoleViewImpl)getConsole().getHistoryViewer().getUserData(ConsoleViewImpl.CONSOLE_VIEW_IN_EDITOR_VIEW);
    if (consoleView != null) {
      for (Pair<String, Key> pair : chunks) {
        for (Pair<String, ConsoleViewContentType> chunk : processText(pair.getFirst(), pair.getSecond())) {
          consoleView.print(chunk.first, chunk.second);
        }
      }
    }
  }

  public void textAvailable(final String text, final Key attributes) {
    textAvailable(Collections.singletonList(Pair.create(text, attributes)));
  }

  @NotNull
  private List<Pair<String, ConsoleViewContentType>> processText(String text, final Key attributes) {
    RubyLanguageConsole console = getConsole();

    // An exact echo of the last input is skipped and the stored input cleared, so only the first
    // echo is suppressed.
    if (text.equals(console.myLastInput)) {
      console.myLastInput = null;
      return Collections.emptyList();
    }

    final List<Pair<String, ConsoleViewContentType>> result = new ArrayList<>();
    // The debug session hears the whole output, before the prompt and the highlighted elements are cut off.
    final String output = text;

    // The key's printed name is compared with the reset escape sequence, so such output is treated
    // like standard output.
    if (attributes == ProcessOutputTypes.STDOUT || DEFAULT_COLORS_KEY.equals(attributes.toString())) {
      // Only the first matching prefix is stripped, together with one following space: ">> 1"
      // leaves "1" and sets the prompt to ">>".
      for (String input : new String[] { INPUT_PREFIX, INPUT_CONTINUATION_PREFIX }) {
        if (!text.startsWith(input)) continue;
        text = StringUtil.trimStart(text, input);
        if (StringUtil.startsWithChar(text, ' ')) text = text.substring(1);
        console.setPrompt(input);
        break;
      }

      Matcher matcher;
      // The matcher is rebuilt on the remaining text each time. For "x = 42 ok", it emits "x = "
      // as plain text and "42" as a number, and the loop leaves " ok" for the tail chunk.
      while ((matcher = CODE_ELEMENT_PATTERN.matcher(text)).find()) {
        addTextChunk(result, text.substring(0, matcher.start()), ProcessOutputTypes.STDOUT);

        // Only the group that matched is non-null; addTextChunk discards the other two.
        addTextChunk(result, matcher.group(1), NUMBER_KEY);
        addTextChunk(result, matcher.group(2), STRING_KEY);
        addTextChunk(result, matcher.group(3), SYMBOL_KEY);

        text = text.substring(matcher.end());
      }

      if (text.length() > 0) {
        addTextChunk(result, text, ProcessOutputTypes.STDOUT);
      }

      // The debug session gets the text as it came in, with the prompt still present.
      myConsoleHandler.notifyDebugSession(output, attributes);
    }
    else {
      myConsoleHandler.notifyDebugSession(text, attributes);
      addTextChunk(result, text, attributes);
    }

    return result;
  }

  private static void addTextChunk(@NotNull List<Pair<String, ConsoleViewContentType>> result,
                                   @Nullable final String text,
                                   @NotNull final Key outputType) {
    // Null or empty pieces are skipped, so no empty chunks are printed.
    if (text != null && !text.isEmpty()) {
      result.add(Pair.create(text, ConsoleViewContentType.getConsoleViewType(outputType)));
    }
  }

  @NotNull
  private RubyLanguageConsole getConsole() {
    RubyLanguageConsole console = myConsoleHandler.getConsole();
    // Output must not be processed before the handler has been given a console.
    assert console != null;
    return console;
  }
}
