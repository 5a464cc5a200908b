// Stand-in for the host platform's com.intellij.patterns.StringPattern.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

import java.util.regex.Pattern;

/** A pattern of strings. */
public class StringPattern extends ObjectPattern<String, StringPattern> {
  protected StringPattern() {
    super(String.class);
  }

  private StringPattern test(String name, java.util.function.Predicate<String> test) {
    return with(new PatternCondition<String>(name) {
      @Override
      public boolean accepts(String s, ProcessingContext context) {
        return test.test(s);
      }
    });
  }

  public StringPattern startsWith(String prefix) {
    return test("startsWith", s -> s.startsWith(prefix));
  }

  public StringPattern endsWith(String suffix) {
    return test("endsWith", s -> s.endsWith(suffix));
  }

  public StringPattern contains(String text) {
    return test("contains", s -> s.contains(text));
  }

  public StringPattern matches(String regexp) {
    Pattern pattern = Pattern.compile(regexp);
    return test("matches", s -> pattern.matcher(s).matches());
  }

  public StringPattern oneOfIgnoreCase(String... values) {
    return test("oneOfIgnoreCase", s -> {
      for (String value : values) {
        if (value.equalsIgnoreCase(s)) return true;
      }
      return false;
    });
  }

  public StringPattern longerThan(int length) {
    return test("longerThan", s -> s.length() > length);
  }
}
