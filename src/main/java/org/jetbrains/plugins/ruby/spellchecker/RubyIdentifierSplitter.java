/*
 * Splits a Ruby identifier into words after trimming its variable sigils and a trailing method
 * suffix, then hands the narrowed range to the generic identifier splitter; getInstance returns
 * one shared, lazily created instance.
 */
package org.jetbrains.plugins.ruby.spellchecker;

import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.TextRange;
import com.intellij.spellchecker.inspections.IdentifierSplitter;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubyIdentifierSplitter extends IdentifierSplitter {
  private static final NotNullLazyValue<RubyIdentifierSplitter> ourInstance = new NotNullLazyValue<RubyIdentifierSplitter>() {
    @Override
    protected @NotNull RubyIdentifierSplitter compute() {
      return new RubyIdentifierSplitter();
    }
  };

  @Override
  public void split(@Nullable String text, @NotNull TextRange range, Consumer<TextRange> consumer) {
    if (text == null) return;

    final String textInRange = range.substring(text);
    
    int start = 0;
    int end = textInRange.length();
    // "@@" has to be tested before "@", otherwise a class variable would lose only one sigil
    // character and the other would stay in the range.
    if (textInRange.startsWith("@@")) {
      start = "@@".length();
    }
    else if (textInRange.startsWith("@")) {
      start = "@".length();
    }
    // At most one trailing "?", "!" or "=" is dropped; for "@valid?" start becomes 1 and end 6, so
    // only "valid" is split.
    if (textInRange.endsWith("?") || textInRange.endsWith("!") || textInRange.endsWith("=")) {
      end--;
    }

    // start and end are offsets into textInRange, so the range's start offset is added to map them
    // back into text.
    super.split(text, new TextRange(start + range.getStartOffset(), end + range.getStartOffset()), consumer);
  }

  public static RubyIdentifierSplitter getInstance() {
    return ourInstance.getValue();
  }
}
