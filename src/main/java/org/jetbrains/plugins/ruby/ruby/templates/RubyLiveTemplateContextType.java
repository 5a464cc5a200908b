/*
 * Defines the contexts in which Ruby live templates apply. The file-level check needs Ruby, or a
 * language derived from it, at the offset and a non-whitespace element there; it then hands the
 * element to each subclass's own test. Generic rejects argument declarations and elements whose
 * parent is an RFName. RubyCode, RubyString and RubyComment first apply Generic's test and then
 * narrow it. RubyCode excludes string literals and comments, and inside a rescue it requires the
 * rescue body. RubyString needs a string literal, and RubyComment needs a comment token. Template
 * text in all these contexts is highlighted by the Ruby highlighter at the default language level.
 */
package org.jetbrains.plugins.ruby.ruby.templates;

import com.intellij.codeInsight.template.EverywhereContextType;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.exception.ExceptionCompletionFilter;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubySyntaxHighlighter;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public abstract class RubyLiveTemplateContextType extends TemplateContextType {

  protected RubyLiveTemplateContextType(@NotNull @NonNls final String id,
                                        @NotNull final String presentableName,
                                        @Nullable final Class<? extends TemplateContextType> baseContextType)
  {
    // The numbers 0 and 1 only select the parameter names reported if id or presentableName is
    // null; baseContextType may be null.
    super(requireNonNullArgument(id, 0), requireNonNullArgument(presentableName, 1), baseContextType);
  }

  protected RubyLiveTemplateContextType(@NotNull @NonNls final String id,
                                        @NotNull final String presentableName)
  {
    // The numbers 2 and 3 select the same two parameter names as the other constructor.
    super(requireNonNullArgument(id, 2), requireNonNullArgument(presentableName, 3));
  }

  @Override
  public boolean isInContext(@NotNull final PsiFile file, final int offset) {
    if (file == null) {
      reportNullArgument(4);
    }

    // The language is taken at the offset rather than from the file, so a file with Ruby mixed
    // into another language is accepted only where Ruby code actually sits.
    final Language language = PsiUtilCore.getLanguageAtOffset(file, offset);
    if (language.isKindOf(RubyLanguage.INSTANCE)) {
      final PsiElement element = file.findElementAt(offset);
      // Whitespace at the offset never counts as context, so the subclass checks only ever see
      // real tokens.
      if (element instanceof PsiWhiteSpace) {
        return false;
      }
      // A null element, for example at an offset with no leaf, means no context.
      if (element == null) return false;
      return isInContext(element);
    }
    return false;
  }

  /**
   * Receives the non-whitespace leaf at the offset; it is called only after the language check has
   * passed.
   */
  protected abstract boolean isInContext(final @NotNull PsiElement element);

  @NotNull
  @Override
  public SyntaxHighlighter createHighlighter() {
    return new RubySyntaxHighlighter(LanguageLevel.DEFAULT);
  }

  public static class Generic extends RubyLiveTemplateContextType {
    public Generic() {
      // Registered under the id "RUBY" with Everywhere as its base; the narrower contexts below
      // name Generic as their base.
      super("RUBY", RBundle.message("live.templates.context.generic.name"), EverywhereContextType.class);
    }

    public Generic(@NotNull @NonNls final String id,
                   @NotNull final String presentableName,
                   @Nullable final Class<? extends TemplateContextType> baseContextType)
    {
      // The numbers 0 to 3 match Generic's own reportNullArgument table: 0 and 2 for id, 1 and 3
      // for presentableName.
      super(requireNonNullArgument(id, 0), requireNonNullArgument(presentableName, 1), baseContextType);
    }

    public Generic(@NotNull @NonNls final String id, @NotNull final String presentableName) {
      super(requireNonNullArgument(id, 2), requireNonNullArgument(presentableName, 3));
    }

    @Override
    protected boolean isInContext(final @NotNull PsiElement element) {
      if (element == null) {
        reportNullArgument(4);
      }

      // Positions inside a method's argument declaration and name positions under an RFName are
      // excluded from every Ruby context, since each subclass calls this first.
      if (RubyPsiUtil.isInArgumentDeclaration(element)) return false;
      if (element.getParent() instanceof RFName) return false;
      return true;
    }

    /* performs the check of a `@NotNull` declaration */
    private static <T> T requireNonNullArgument(T argument, int number) {
      if (argument == null) reportNullArgument(number);
      return argument;
    }

    /**
     * Always throws IllegalArgumentException. Number 4 reports the element parameter of
     * isInContext; any other number reports a constructor parameter, with 1 and 3 for
     * presentableName and the rest for id.
     */
    private static void reportNullArgument(int number) {
      String parameter;
      switch (number) {
        case 1:
        case 3:
          parameter = "presentableName";
          break;
        case 0:
        case 2:
        default:
          parameter = "id";
          break;
        case 4:
          parameter = "element";
          break;
      }
      String methodName;
      switch (number) {
        case 4:
          methodName = "isInContext";
          break;
        default:
          methodName = "<init>";
          break;
      }
      String boundMessage = "Argument for @NotNull parameter '" + parameter + "' of " +
                            "org/jetbrains/plugins/ruby/ruby/templates/RubyLiveTemplateContextType$Generic" + "." + methodName +
                            " must not be null";
      throw new IllegalArgumentException(boundMessage);
    }


  }

  public static class RubyCode extends Generic {
    public RubyCode() {
      super("RUBY_CODE", RBundle.message("live.templates.context.ruby.code.name"), Generic.class);
    }

    @Override
    public boolean isInContext(final @NotNull PsiElement element) {
      if (element == null) {
        reportNullArgument(0);
      }

      // The checks run from broadest to narrowest: the generic exclusions, then string literals,
      // then the rescue case, and last the comment tokens.
      if (!super.isInContext(element)) return false;
      if (RubyPsiUtil.isPsiInStringLiteral(element)) return false;
      // Inside a rescue clause the decision rests only on whether the element is in the rescue
      // body; the comment check is skipped there.
      if (ExceptionCompletionFilter.isInRescue(element)) {
        return ExceptionCompletionFilter.isInRescueBody(element);
      }
      final ASTNode node = element.getNode();
      // Any token from the comment set is excluded, which makes this context and RubyComment
      // disjoint after the shared generic check.
      return !TokenBNF.tCOMMENTS.contains(node.getElementType());

    }

    private static void reportNullArgument(int number) {
      String parameter = "element";
      String methodName = "isInContext";
      String boundMessage = "Argument for @NotNull parameter '" + parameter + "' of " +
                            "org/jetbrains/plugins/ruby/ruby/templates/RubyLiveTemplateContextType$RubyCode" + "." + methodName +
                            " must not be null";
      throw new IllegalArgumentException(boundMessage);
    }
  }

  public static class RubyString extends Generic {
    public RubyString() {
      super("RUBY_STRING", RBundle.message("live.templates.context.ruby.string.name"), Generic.class);
    }

    @Override
    public boolean isInContext(final @NotNull PsiElement element) {
      if (element == null) {
        reportNullArgument(0);
      }

      // The generic test comes first, so string positions under an RFName or in an argument
      // declaration are still rejected.
      return super.isInContext(element) && RubyPsiUtil.isPsiInStringLiteral(element);
    }

    private static void reportNullArgument(int number) {
      String parameter = "element";
      String methodName = "isInContext";
      String boundMessage = "Argument for @NotNull parameter '" + parameter + "' of " +
                            "org/jetbrains/plugins/ruby/ruby/templates/RubyLiveTemplateContextType$RubyString" + "." + methodName +
                            " must not be null";
      throw new IllegalArgumentException(boundMessage);
    }
  }

  public static class RubyComment extends Generic {
    public RubyComment() {
      super("RUBY_COMMENTS", RBundle.message("live.templates.context.ruby.comments.name"), Generic.class);
    }

    @Override
    public boolean isInContext(final @NotNull PsiElement element) {
      if (element == null) {
        reportNullArgument(0);
      }

      if (!super.isInContext(element)) return false;

      final ASTNode node = element.getNode();

      // Holds only when the leaf token itself belongs to the comment set.
      return TokenBNF.tCOMMENTS.contains(node.getElementType());
    }

    private static void reportNullArgument(int number) {
      String parameter = "element";
      String methodName = "isInContext";
      String boundMessage = "Argument for @NotNull parameter '" + parameter + "' of " +
                            "org/jetbrains/plugins/ruby/ruby/templates/RubyLiveTemplateContextType$RubyComment" + "." +
                            methodName + " must not be null";
      throw new IllegalArgumentException(boundMessage);
    }
  }

  /* performs the check of a `@NotNull` declaration */
  private static <T> T requireNonNullArgument(T argument, int number) {
    // The argument is returned so it can be checked inline inside a super call.
    if (argument == null) reportNullArgument(number);
    return argument;
  }

  /**
   * Always throws IllegalArgumentException. Number 4 reports the file parameter of isInContext; 1
   * and 3 report presentableName, and every other number reports id as a constructor parameter.
   */
  private static void reportNullArgument(int number) {
    String parameter;
    switch (number) {
      case 1:
      case 3:
        parameter = "presentableName";
        break;
      case 0:
      case 2:
      default:
        parameter = "id";
        break;
      case 4:
        parameter = "file";
        break;
    }
    String methodName;
    switch (number) {
      case 4:
        methodName = "isInContext";
        break;
      default:
        methodName = "<init>";
        break;
    }
    String boundMessage = "Argument for @NotNull parameter '" + parameter + "' of " +
                          "org/jetbrains/plugins/ruby/ruby/templates/RubyLiveTemplateContextType" + "." + methodName +
                          " must not be null";
    throw new IllegalArgumentException(boundMessage);
  }

}
