package org.jetbrains.plugins.ruby.ruby.lang.lexer.managers;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the heredocs opened on the current line, whose bodies start after its end, in order.
 */
public class HeredocsManager {
  static final class Heredoc {
    final String id;
    final boolean indented;
    final boolean squiggly;
    final boolean interpolated;

    Heredoc(String id, boolean indented, boolean squiggly, boolean interpolated) {
      this.id = id;
      this.indented = indented;
      this.squiggly = squiggly;
      this.interpolated = interpolated;
    }
  }

  private final Deque<Heredoc> myPending = new ArrayDeque<>();
  private String myId;

  /**
   * Whether an id prefix such as "<<~" opens a squiggly heredoc, whose body's common indent is removed.
   */
  public static boolean isSquiggly(@NotNull String prefix) {
    return prefix.startsWith("<<~");
  }

  /**
   * The name of a heredoc from its id's text: "<<-'EOS'" gives "EOS".
   */
  @NotNull
  public static String getName(@NotNull String idText) {
    String name = idText.startsWith("<<") ? idText.substring(2) : idText;
    if (name.startsWith("-") || name.startsWith("~")) name = name.substring(1);
    // Quotes are stripped only when the same kind closes the name, so "'EOS" keeps its quote.
    if (name.length() >= 2 && "'\"`".indexOf(name.charAt(0)) >= 0 && name.charAt(name.length() - 1) == name.charAt(0)) {
      name = name.substring(1, name.length() - 1);
    }
    return name;
  }

  /**
   * The name of the heredoc whose body is read now, or was read last.
   */
  public String getId() {
    return myId;
  }

  void register(@NotNull String idText) {
    String name = getName(idText);
    boolean squiggly = isSquiggly(idText);
    // A squiggly heredoc also counts as indented.
    boolean indented = squiggly || idText.startsWith("<<-");
    // Only a closing single quote turns interpolation off. "<<'EOS'" is literal and "<<EOS" is
    // interpolated, while an empty name never is.
    boolean interpolated = !name.isEmpty() && !idText.endsWith("'");
    // Bodies follow in the order their ids appeared on the line.
    myPending.addLast(new Heredoc(name, indented, squiggly, interpolated));
  }

  boolean hasPending() {
    return !myPending.isEmpty();
  }

  Heredoc startBody() {
    // Call only after hasPending(): on an empty queue pollFirst gives null, and the next line
    // dereferences it.
    Heredoc heredoc = myPending.pollFirst();
    myId = heredoc.id;
    return heredoc;
  }

  void clear() {
    myPending.clear();
    myId = null;
  }
}
