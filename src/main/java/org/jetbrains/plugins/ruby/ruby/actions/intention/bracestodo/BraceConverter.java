/*
 * Static helpers shared by the two block-style intentions, which convert a Ruby code block between
 * do...end and brace form. The caller passes the class of the block it starts from. available
 * looks for such a block at the caret, and replaceBlock finds the same block, builds the opposite
 * form as text, parses it through the element factory and swaps it into the tree.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.bracestodo;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class BraceConverter {
    private static final Logger LOG = Logger.getInstance(BraceConverter.class);

    private BraceConverter() {}

    public static void replaceBlock(@NotNull Project project, Editor editor, PsiFile file, Class<? extends RCodeBlock> codeBlockClass) {
        RCodeBlock codeBlock = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), codeBlockClass);
        if (codeBlock == null) {
            // When the caret is outside the block, for example on the call's method name, the
            // block of the enclosing block call is used if it has the requested class.
            final RBlockCall blockCall = PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()), RBlockCall.class);
            if (blockCall != null && codeBlockClass.isInstance(blockCall.getBlock())) {
                codeBlock = blockCall.getBlock();
            }
        }
        if (codeBlock != null) {
            // A do block becomes braces; any other requested class becomes a do block.
            final String codeBlockText = codeBlockClass == RDoCodeBlock.class ?  buildBraceBlockText(codeBlock) : buildDoBlockText(codeBlock);
            PsiElement parent = codeBlock.getParent();
            // A lambda's block has no call to adjust, so only the block is replaced, parsed at the
            // lambda's language level.
            if (parent instanceof RLambda) {
                codeBlock.replace(RubyElementFactory.createCodeBlockFromText(project, codeBlockText, ((RLambda)parent).getLanguageLevel()));
                return;
            }
            RPossibleCall call = ((RBlockCall)parent).getCall();
            final LanguageLevel languageLevel = call.getLanguageLevel();

            // In Ruby a brace block after unparenthesised arguments binds to the last argument, so
            // the arguments are wrapped first: foo bar do ... end becomes foo(bar) { ... }.
            if (codeBlockClass == RDoCodeBlock.class && call instanceof RCall) {
                final String newRCallText = ((RCall)call).getPsiCommand().getText() + '(' + ((RCall)call).getCallArguments().getText() + ')';
                RCall newRCall = (RCall)RubyElementFactory.createExpressionFromText(project, newRCallText, languageLevel);
                call.replace(newRCall);
            }

            codeBlock.replace(RubyElementFactory.createCodeBlockFromText(project, codeBlockText, languageLevel));
        }
    }

    /**
     * True when a block of the given class holds the caret, or belongs to the enclosing block
     * call, and starts on the caret element's line; files with more than one language are
     * excluded.
     */
    protected static boolean available(Editor editor, PsiFile file, Class<? extends RCodeBlock> clazz) {
        final PsiElement offsetElement = file.findElementAt(editor.getCaretModel().getOffset());
        PsiElement blockAncestor = PsiTreeUtil.getParentOfType(offsetElement, clazz);
        if (blockAncestor == null) {
            final RBlockCall blockCall = PsiTreeUtil.getParentOfType(offsetElement, RBlockCall.class);
            if (blockCall != null && clazz.isInstance(blockCall.getBlock())) {
                blockAncestor = blockCall.getBlock();
            }
        }

        final boolean oneLiner = offsetElement != null && blockAncestor != null &&
                editor.getDocument().getLineNumber(blockAncestor.getTextOffset()) == editor.getDocument().getLineNumber(offsetElement.getTextOffset());
        return oneLiner && file.getViewProvider().getLanguages().size() == 1;
    }

    @NotNull
    private static String buildBraceBlockText(@NotNull RCodeBlock codeBlock) {
        StringBuilder text = new StringBuilder("{");
        // processBlockVars appends the |args| part to the builder and returns the matching regex
        // fragment, so it must run before the body is appended.
        final String s = "^do" + processBlockVars(text, codeBlock.getBlockArguments()) + "(.*)end$";
        Pattern blockBraceRE = Pattern.compile(s, Pattern.DOTALL);
        final String codeBlockText = codeBlock.getText();
        Matcher matcher = blockBraceRE.matcher(codeBlockText);
        if (matcher.matches()) {
            if (matcher.group(1) != null) {
              text.append(trimIfRequired(matcher.group(1)));
            }
        }
        else {
            LOG.error("unable to match do-end block text regexp=(" + s + ") block = (" + codeBlockText + ")");
        }
        text.append("}");

        return text.toString();
    }

    @NotNull
    private static String processBlockVars(@NotNull final StringBuilder text, @Nullable final RBlockArgumentList blockArguments) {
        if (blockArguments == null) return "";
        final String blockArgumentsText = blockArguments.getText();
        text.append("|").append(blockArgumentsText).append("|");
        // Quoting makes characters such as * or & in the arguments match literally.
        return "\\s*\\|" + Pattern.quote(blockArgumentsText) + "\\|";
    }

    @NotNull
    private static String trimIfRequired(@NotNull String groupText) {
        // Single-line bodies are trimmed to sit snugly in the braces; multi-line bodies keep their
        // whitespace.
        final String trimmedText = groupText.trim();
        if (!trimmedText.contains("\n")) return trimmedText;
        return groupText;
    }

    @NotNull
    private static String buildDoBlockText(@NotNull RCodeBlock codeBlock) {
        String codeBlockArgs = codeBlock.getBlockArguments() != null ? '|' + codeBlock.getBlockArguments().getText() + '|' : "";
        // maybe add sanity check and exceptions instead of
        // that blind indexes' math?
        final String codeBlockText = codeBlock.getText();
        int start = codeBlockText.indexOf('|') + 1;

        String without = codeBlockText.substring(
                !codeBlockArgs.isEmpty() ?
                        codeBlockText.substring(codeBlockText.indexOf('|') + 1)
                                .indexOf('|') + 1 + start : codeBlockText
                        .indexOf('{') + 1,
                codeBlockText.lastIndexOf('}')
        );

        return "do " + codeBlockArgs + without + " end";
    }
}
