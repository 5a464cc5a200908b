/*
 * PSI element for a parameter list that lists its RArgument children, turns them into ArgumentInfo
 * name-and-kind pairs, and renders those as signature text. Adding a parameter rebuilds text from
 * getInnerText and getParameterText and parses a throwaway `def m(...)` through
 * RubyElementFactory. The parsed method's parameter list then replaces this element. The block and
 * parenthesised parameter lists extend this class.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * The parameters of a method written without parentheses (def foo a, b); the other parameter
 * lists extend it.
 */
public class RCommandArgumentListImpl extends RPsiElementBaseImpl implements RArgumentList {
  public RCommandArgumentListImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // All parameter list kinds share the one visitRArgumentList callback, because the subclasses
    // do not override accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRArgumentList(this);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public List<RArgument> getArguments() {
    // Only direct children are listed, in source order, copied into a new ArrayList that callers
    // may change.
    return new ArrayList<>(PsiTreeUtil.getChildrenOfTypeAsList(this, RArgument.class));
  }

  @Override
  @NotNull
  public List<ArgumentInfo> getArgumentInfos() {
    // The one-argument form keeps every parameter, optional ones included.
    return getArgumentInfos(true);
  }

  /**
   * The parameters' names and kinds; without optional ones, only those that must be passed.
   */
  @Override
  @NotNull
  public List<ArgumentInfo> getArgumentInfos(final boolean withOptional) {
    final List<ArgumentInfo> result = new ArrayList<>();
    for (RArgument argument : getArguments()) {
      final ArgumentInfo.Type type = argument.getType();
      // When optional parameters are left out, only SIMPLE and KEYREQ kinds stay; for kinds
      // [SIMPLE, ARRAY, KEYREQ, BLOCK] the result keeps the first and third entries.
      if (withOptional || type == ArgumentInfo.Type.SIMPLE || type == ArgumentInfo.Type.KEYREQ) {
        result.add(new ArgumentInfo(argument.getName(), type));
      }
    }
    return result;
  }

  @Override
  public int getArgNumber(@NotNull final RArgument argument) {
    // The index is the argument's position among the direct children, or -1 when it is not one of
    // them.
    return getArguments().indexOf(argument);
  }

  @Override
  @NotNull
  public String getPresentableName(final boolean withTypes) {
    // The names and kinds of all parameters, optional ones included, are rendered by the static
    // getPresentableName.
    return getPresentableName(getArgumentInfos());
  }

  /**
   * Adds a parameter at the end of the list and returns its index.
   */
  @Override
  public int addParameter(@NotNull final String name, @NotNull final ArgumentInfo.Type type, final boolean required) {
    // The new parameter's own text is built first, for example `c = nil` for an optional plain
    // parameter.
    final String parameter = getParameterText(name, type, required);
    // With no parameters the new one stands alone; otherwise it is appended to the current inner
    // text, so `a, b` plus `c` gives `a, b, c`.
    final String text = getArguments().isEmpty() ? parameter : getInnerText() + ", " + parameter;
    // The text is parsed as a whole method, `def m(a, b, c)` followed by `end`, so that the
    // factory yields a real parameter list; this element serves as the context.
    final RPsiElement method = RubyElementFactory.createElementFromText(this, "def m(" + text + ")\nend");
    // A parse that is not an RMethod, or a method without a parameter list, is treated as a
    // failure.
    final RArgumentList newList = method instanceof RMethod ? ((RMethod)method).getArgumentList() : null;
    if (newList == null) {
      // On failure this element is left unchanged.
      throw new IncorrectOperationException("Cannot add parameter " + parameter);
    }
    // replace swaps this element out of the tree, so the arguments are read from the element that
    // replace returns, not from this one.
    final List<RArgument> arguments = ((RArgumentList)replace(newList)).getArguments();
    // The new parameter was appended last, so its index is size minus one; for `a, b, c` that is
    // 2.
    return arguments.size() - 1;
  }

  /**
   * The text of the parameters, without the parentheses or bars around them.
   */
  @NotNull
  private String getInnerText() {
    final List<RArgument> arguments = getArguments();
    // Offsets are made relative to this element's start so they index into getText(). The first
    // argument must exist, which addParameter ensures by calling this only when the list is
    // non-empty.
    final int start = arguments.get(0).getTextRange().getStartOffset() - getTextRange().getStartOffset();
    final int end = arguments.get(arguments.size() - 1).getTextRange().getEndOffset() - getTextRange().getStartOffset();
    // The span runs from the first parameter's start to the last one's end, so delimiters around
    // the list are dropped while commas and spacing between parameters are kept.
    return getText().substring(start, end);
  }

  @NotNull
  private static String getParameterText(@NotNull final String name, @NotNull final ArgumentInfo.Type type, final boolean required) {
    // The required flag only matters for keyword and plain kinds; ARRAY, HASH and BLOCK always
    // give the sigil and the name.
    return switch (type) {
      case ARRAY -> "*" + name;
      case HASH -> "**" + name;
      case BLOCK -> "&" + name;
      // Keyword parameters are `k:` when required and `k: nil` when optional.
      case NAMED, KEYREQ -> required ? name + ":" : name + ": nil";
      // Every other kind becomes a positional parameter: the bare name when required, or `name =
      // nil` when optional.
      default -> required ? name : name + " = nil";
    };
  }

  /**
   * The parameters as written in a signature: a, b = ..., *rest, key:, opt: ..., **opts, &amp;block.
   */
  @NotNull
  public static String getPresentableName(@NotNull final List<? extends ArgumentInfo> infos) {
    final StringBuilder builder = new StringBuilder();
    for (ArgumentInfo info : infos) {
      // A separator goes before each entry but the first, so kinds SIMPLE a, ARRAY r, BLOCK b give
      // `a, *r, &b`.
      if (builder.length() > 0) {
        builder.append(", ");
      }
      final String name = info.getName();
      switch (info.getType()) {
        // Default values are not copied: PREDEFINED and NAMED entries print `...` in place of the
        // value.
        case PREDEFINED -> builder.append(name).append(" = ...");
        case ARRAY -> builder.append('*').append(name);
        case HASH -> builder.append("**").append(name);
        case BLOCK -> builder.append('&').append(name);
        case NAMED -> builder.append(name).append(": ...");
        case KEYREQ -> builder.append(name).append(':');
        // SIMPLE and any other kind show the bare name.
        default -> builder.append(name);
      }
    }
    return builder.toString();
  }
}
