/*
 * Builds Ruby PSI elements by parsing small Ruby snippets into throwaway in-memory files and
 * picking the wanted node out of the resulting tree. Most methods go through createRubyFile, which
 * wraps text in a LightVirtualFile tagged with a language level. They also go through
 * getNotEmptyTopLevelElements, which returns that file's top-level statements or throws if there
 * are none. Higher-level helpers wrap the caller's text in a carrier snippet, such as a call, a
 * string, a method body or a symbol, and then navigate to the child node they need. The static
 * CLOSING_TO_OPENING_PAIRS map is filled once at class load and read by createClosingBracket.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.codeInsight.generation.ClassMember;
import com.intellij.codeInsight.generation.PsiElementMemberChooserObject;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.PsiFileFactoryImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.LocalTimeCounter;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.OverriddenMethodGenerator;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyExpressionCodeFragmentImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RArgumentToBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.settings.RubyCodeStyleSettings;

public class RubyElementFactory {
    /**
     * Private so the class is used only through its static factory methods.
     */
    private RubyElementFactory() {
    }

    @NotNull
    public static List<RPsiElement> getNotEmptyTopLevelElements(@NotNull PsiElement context,
                                                                @NotNull String text) {
        // Takes the language level from the context element, so the snippet is parsed with the
        // same Ruby syntax rules as the code it will join.
        return getNotEmptyTopLevelElements(context.getProject(), text, RubyPsiUtil.getLanguageLevel(context));
    }

    @NotNull
    public static List<RPsiElement> getNotEmptyTopLevelElements(@NotNull Project project,
                                                                @NotNull String text,
                                                                @NotNull LanguageLevel languageLevel) {
        RFile file = createRubyFile(project, text, languageLevel);
        List<RPsiElement> statements = file != null ? file.getStatements() : null;
        // isEmpty covers both failure shapes: a null file, which leaves statements null, and a
        // file that parsed to zero statements.
        if (ContainerUtil.isEmpty(statements)) {
            throw new RuntimeException("Failed to get top level elements from text: " + text);
        }
        return statements;
    }

    @Nullable
    public static RFile createRubyFile(@NotNull Project project,
                                       @NotNull String text) {
        // Parses with LanguageLevel.DEFAULT instead of a level taken from surrounding code.
        return createRubyFile(project, text, LanguageLevel.DEFAULT);
    }

    @Nullable
    public static RFile createRubyFile(@NotNull Project project,
                                       @NotNull String text,
                                       @NotNull LanguageLevel languageLevel) {
        LightVirtualFile lightFile = new LightVirtualFile("temp.rb", RubyLanguage.INSTANCE, text);
        // Skips the file size limit so that a large snippet still gets a PSI tree.
        SingleRootFileViewProvider.doNotCheckFileSizeLimit(lightFile);
        // The level must be registered before the PSI is set up below, so that the parser already
        // sees it when it builds the tree.
        RubyLanguageLevelPusher.registerFileLanguageLevel(lightFile, languageLevel);

        PsiFileFactory fileFactory = PsiFileFactory.getInstance(project);
        // trySetupPsiForFile can return null, which is why this method is @Nullable; the cast
        // assumes the Ruby language always yields an RFile.
        return (RFile)((PsiFileFactoryImpl)fileFactory).trySetupPsiForFile(lightFile, RubyLanguage.INSTANCE, true, true);
    }

    @NotNull
    public static PsiFile createPseudoPhysicalFile(@NotNull Project project, @NotNull FileType fileType, @NotNull String text) {
        // The name takes the file type's default extension, and a fresh modification stamp is
        // passed with the event-system flag set to true, unlike the light files built by
        // createRubyFile.
        return PsiFileFactory.getInstance(project).createFileFromText("temp." + fileType.getDefaultExtension(), fileType, text, LocalTimeCounter.currentTime(),
                                                                      true);
    }

    @NotNull
    public static RPsiElement createElementFromText(@NotNull PsiElement context,
                                                    @NotNull String text) {
        // Only the first top-level statement is returned; any further statements in the text are
        // parsed and then dropped.
        return getNotEmptyTopLevelElements(context, text).get(0);
    }

    @NotNull
    public static RPsiElement createElementFromText(@NotNull Project project,
                                                    @NotNull String text,
                                                    @NotNull LanguageLevel languageLevel) {
        return getNotEmptyTopLevelElements(project, text, languageLevel).get(0);
    }

    @NotNull
    public static RubyExpressionCodeFragment createExpressionCodeFragment(@NotNull Project project,
                                                                          @NotNull CharSequence text,
                                                                          @Nullable PsiElement context,
                                                                          boolean isPhysical) {
        // The fragment name uses the Ruby default extension; context may be null and is only
        // attached to the fragment, not parsed.
        String name = "fragment." + RubyFileType.RUBY.getDefaultExtension();
        RubyExpressionCodeFragmentImpl codeFragment = new RubyExpressionCodeFragmentImpl(project, name, text, isPhysical);
        codeFragment.setContext(context);
        return codeFragment;
    }

    @Nullable
    public static PsiElement createFNameFromText(@NotNull PsiElement context,
                                                 @NotNull String name) {
        // Prefixing ':' makes the name a symbol literal, for example "foo" becomes ":foo"; the
        // result is the first RPsiElement child of that node, or null if it has none.
        return PsiTreeUtil.getChildOfType(createElementFromText(context, ':' + name), RPsiElement.class);
    }

    @NotNull
    public static RExpression createExpressionFromText(@NotNull Project project,
                                                       @NotNull String text,
                                                       @NotNull LanguageLevel languageLevel) {
        // The cast throws ClassCastException if the first statement is not an RExpression.
        return (RExpression)createElementFromText(project, text, languageLevel);
    }

    @NotNull
    public static RExpression createExpressionFromText(@NotNull PsiElement context,
                                                       @NotNull String text) {
        return (RExpression)createElementFromText(context, text);
    }

    @NotNull
    public static PsiElement createComma(@NotNull PsiElement context) {
        // "a," parses so that the first child of the statement ends with the comma token, which
        // getLastChild then picks out.
        return createElementFromText(context, "a,").getFirstChild().getLastChild();
    }

    @NotNull
    public static PsiElement createNewLine(@NotNull PsiElement context) {
        // "a\nb" yields two statements, and the sibling right after the first one is the line
        // break that separates them.
        return createElementFromText(context, "a\nb").getNextSibling();
    }

    @NotNull
    public static RArgumentToBlock createArgumentToBlockFromText(@NotNull PsiElement context,
                                                                 @NotNull String text) {
        // Prefixing a call name turns the text into a call argument, for example "&blk" becomes
        // "foo &blk", whose first argument is the block argument.
        final String codeFragment = "foo " + text;
        final RCall call = (RCall)createExpressionFromText(context, codeFragment);
        final PsiElement args = call.getCallArguments();
        return (RArgumentToBlock)args.getFirstChild();
    }

    @NotNull
    public static RCodeBlock createCodeBlockFromText(@NotNull Project project,
                                                     @NotNull String text,
                                                     @NotNull LanguageLevel languageLevel) {
        // For example "{ |x| x }" becomes "foo { |x| x }", which must parse as an RBlockCall for
        // the cast below to succeed.
        final String codeFragment = "foo " + text;

        final RPsiElement element = createExpressionFromText(project, codeFragment, languageLevel);
        return ((RBlockCall)element).getBlock();
    }

    @Nullable
    public static RExpressionSubstitution createExpressionSubstitutionFromText(@NotNull PsiElement context,
                                                                               @NotNull String text) {
        // Wrapping in double quotes lets a "#{...}" in the text be parsed as a substitution; only
        // a direct child of that type is found, otherwise the result is null.
        final RExpression expression = createExpressionFromText(context, "\"" + text + "\"");
        return PsiTreeUtil.getChildOfType(expression, RExpressionSubstitution.class);
    }

    @Nullable
    public static RExpression createExpressionWithSubstitution(@NotNull RPsiElement element,
                                                               @NotNull TextRange range,
                                                               @NotNull String text) {
        // The substitution node is built on its own first, so a text that does not parse as one
        // returns null before the string is rebuilt.
        final PsiElement expressionSubstitution = createExpressionSubstitutionFromText(element, "#{" + text + "}");
        if (expressionSubstitution == null) return null;

        String stringText = element.getText();
        // Single-quoted strings do not interpolate, so the outer quotes are swapped for double
        // quotes; the length stays the same, so range offsets stay valid, for example 'ab' becomes
        // "ab".
        if ('\'' == stringText.charAt(0)) {
            stringText = "\"" + stringText.substring(1, stringText.length() - 1) + "\"";
        }
        // Range offsets are relative to the element's own text; for example, "ab" with range 1..2
        // and text x gives "#{x}b".
        final String newText =
                stringText.substring(0, range.getStartOffset())
                        + expressionSubstitution.getText() +
                        stringText.substring(range.getEndOffset());

        if (element instanceof RHeredocValue) {
            //if element is heredoc, parse the new text as a heredoc inside a method body
            final String heredocText = "def foo\n<<-RUBY_MINE\n" + newText + "\nRUBY_MINE\nend";
            // The cast assumes the wrapper parses as a method definition.
            final RMethod methodWithHeredoc = (RMethod)RubyElementFactory.createElementFromText(element, heredocText);
            // Searches the whole method body and returns the first heredoc value found, or null.
            return (RExpression)PsiTreeUtil.findChildOfType(methodWithHeredoc.getCompoundStatement(), RHeredocValue.class);
        }

        return createExpressionFromText(element, newText);
    }

    @Nullable
    public static PsiElement createMethodByElement(@NotNull ClassMember member,
                                                   @NotNull Project project,
                                                   @NotNull LanguageLevel languageLevel) {
        // Only a chooser object that wraps an RMethod takes the text-built path; every other
        // member goes to OverriddenMethodGenerator.
        PsiElement o = member instanceof PsiElementMemberChooserObject ? ((PsiElementMemberChooserObject)member).getPsiElement() : null;
        if (o instanceof RMethod) {
            RMethod method = (RMethod)o;

            //generate a method with the same signature that just calls super
            StringBuilder builder = new StringBuilder("def ");
            // Singleton methods keep their "self." prefix so the generated method is also defined
            // on the object itself.
            if (method instanceof RSingletonMethod) builder.append("self.");
            builder.append(method.getName());
            RubyCodeStyleSettings settings = RubyCodeStyleSettings.getInstance(o);
            // The opening delimiter, '(' or a space depending on the code style setting, is
            // written only when the method has arguments.
            if (method.getArgumentInfos().size() > 0) {
                builder.append(settings.PARENTHESES_AROUND_METHOD_ARGUMENTS ? '(' : ' ');
            }

            boolean isFirst = true;
            for (ArgumentInfo info : method.getArgumentInfos()) {
                if (!isFirst) builder.append(", ");
                isFirst = false;
                ArgumentInfo.Type type = info.getType();
                // Each argument kind maps to its Ruby syntax. Optional and named arguments get a
                // nil default because the original default values are not copied. For example,
                // SIMPLE a, PREDEFINED b and BLOCK c give "a, b=nil, &c", and a KEYREQ k gives
                // "k:".
                switch (type) {
                    case SIMPLE:
                        builder.append(info.getName());
                        break;
                    case PREDEFINED:
                        builder.append(info.getName()).append("=nil");
                        break;
                    case NAMED:
                        builder.append(info.getName()).append(":nil");
                        break;
                    case KEYREQ:
                        builder.append(info.getName()).append(":");
                        break;
                    case BLOCK:
                        builder.append('&').append(info.getName());
                        break;
                    case ARRAY:
                        builder.append('*').append(info.getName());
                        break;
                    case HASH:
                        builder.append("**").append(info.getName());
                        break;
                }
            }
            if (method.getArgumentInfos().size() > 0) {
                // Closes with ')' or a trailing space to match the opening delimiter chosen above.
                builder.append(settings.PARENTHESES_AROUND_METHOD_ARGUMENTS ? ')' : ' ');
            }
            // A bare super call in Ruby passes the same arguments on, so "def foo(a, &b)\n
            // super\nend" forwards everything it received.
            builder.append("\n  ").append("super").append("\nend");
            return createElementFromText(o.getProject(), builder.toString(), languageLevel);
        }
        else {
            return OverriddenMethodGenerator.generate(member, languageLevel);
        }
    }

    @NotNull
    public static RSymbol createSymbol(@NotNull PsiElement context,
                                       @NotNull String newName) {
        // Uses a single quote and tries the unquoted form first.
        return createSymbol(context, newName, "'", false);
    }

    @NotNull
    public static RSymbol createSymbol(@NotNull PsiElement context,
                                       @NotNull String newName,
                                       @NotNull String quoteChar,
                                       boolean forceQuoted) {
        // The bare form ":name" is tried first, unless forceQuoted is set. If that does not parse
        // as an RSymbol, the name is retried inside quotes, for example ":'name'".
        PsiElement newSymbol = forceQuoted ? null : tryCreateSymbol(context, newName);
        newSymbol = newSymbol instanceof RSymbol ? newSymbol : tryCreateSymbol(context, quoteChar + newName + quoteChar);
        // With assertions disabled, a result that is not a symbol fails at the cast instead of
        // here.
        assert newSymbol instanceof RSymbol : "New element must be symbol, got: " + newSymbol + "\nElement text: " + newSymbol.getText();
        return (RSymbol)newSymbol;
    }

    @NotNull
    public static RPsiElement createEmptyStatement(@NotNull PsiElement context) {
        // A lone "return" inside a method body gives a statement node; deleting all of its
        // children leaves an empty statement element.
        final RMethod file = (RMethod)createElementFromText(context, "def foo\nreturn\nend");
        RPsiElement element = file.getCompoundStatement().getStatements().iterator().next();
        element.deleteChildRange(element.getFirstChild(), element.getLastChild());
        return element;
    }

    @NotNull
    private static PsiElement tryCreateSymbol(@NotNull PsiElement context,
                                              @NotNull String newName) {
        // Returns whatever the first statement is; callers must check that it is an RSymbol.
        return getNotEmptyTopLevelElements(context, ":" + newName).get(0);
    }

    public static PsiComment createPsiComment(@NotNull Project project,
                                              @NotNull String commentContents) {
      // Parses with the default language level, and the text must contain exactly one comment, as
      // the assertion below checks.
      final RFile rFile = RubyElementFactory.createRubyFile(project, commentContents);
      final Collection<PsiComment> comments = PsiTreeUtil.collectElementsOfType(rFile, PsiComment.class);
      assert comments.size() == 1;
      return comments.iterator().next();
    }

    /**
     * Maps each closing token type to its opening type; kEND is paired with kBEGIN. The map is
     * public and mutable, so entries added elsewhere also affect createClosingBracket.
     */
    public static Map<IElementType, IElementType> CLOSING_TO_OPENING_PAIRS = new HashMap<IElementType, IElementType>();

    static {
      CLOSING_TO_OPENING_PAIRS.put(RubyTokenTypes.tRPAREN, RubyTokenTypes.tLPAREN);
      CLOSING_TO_OPENING_PAIRS.put(RubyTokenTypes.tRBRACE, RubyTokenTypes.tLBRACE);
      CLOSING_TO_OPENING_PAIRS.put(RubyTokenTypes.tRBRACK, RubyTokenTypes.tLBRACK);
      CLOSING_TO_OPENING_PAIRS.put(RubyTokenTypes.kEND, RubyTokenTypes.kBEGIN);
    }

    public static PsiElement createClosingBracket(@NotNull PsiElement context, @NotNull IElementType close) {
      IElementType open = CLOSING_TO_OPENING_PAIRS.get(close);
      // A closing type with no entry in the map yields null.
      if (open == null) return null;
      // Relies on each token type's toString giving its source text; the parsed pair's last child
      // is the closing token.
      return createElementFromText(context, open.toString() + " " + close.toString()).getLastChild();
    }
}
