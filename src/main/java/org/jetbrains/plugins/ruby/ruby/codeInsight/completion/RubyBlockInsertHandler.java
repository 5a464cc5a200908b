/*
 * After a completion is accepted, inserts a Ruby block at the caret as a live template whose
 * parameters are editable template variables. It then shows a balloon above the original caret
 * position with a checkbox that switches between a one-line brace block and a multi-line do...end
 * block. Toggling the checkbox deletes the block just inserted, reads back the parameter names
 * typed so far, and starts a template of the other kind with them. myBalloon is the shared mutable
 * state: showBalloon sets it, and closeBalloon hides, disposes and clears it when a template
 * finishes or is cancelled, or when switching fails.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.TemplateManagerImpl;
import com.intellij.codeInsight.template.impl.TemplateState;
import com.intellij.codeInsight.template.impl.TextExpression;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.ex.util.EditorUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.BalloonBuilder;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.NonFocusableCheckBox;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.PositionTracker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public class RubyBlockInsertHandler implements RubyMethodInsertHandler {

  private static final Logger LOG = Logger.getInstance(RubyBlockInsertHandler.class);
  private static final String RUBY_GROUP = "Ruby";
  private static final String TEMPLATE_NAME = "do_block";
  /**
   * Both templates begin with a space to set the block apart from the method name. $ARGUMENTS$ is
   * replaced by buildTemplateString, and $END$ marks where the caret lands when the template
   * finishes.
   */
  private static final String DO_BLOCK_TEMPLATE = " do |$ARGUMENTS$| \n  $END$\nend";
  private static final String ONE_LINE_BLOCK_TEMPLATE = " {|$ARGUMENTS$| $END$}";

  /**
   * Shared instance with one parameter whose default text is empty, giving the template "
   * {|$ARGUMENT_0$| $END$}". Because it is shared, myBalloon holds the balloon of the latest
   * insertion.
   */
  public static final RubyBlockInsertHandler ONE_LINE_BLOCK = new RubyBlockInsertHandler(ONE_LINE_BLOCK_TEMPLATE, "");

  @NotNull
  private final String myTemplate;
  /**
   * Null when no balloon is open, so closeBalloon can run more than once without harm.
   */
  private Balloon myBalloon;
  /**
   * One entry per block parameter: the count fixes how many template variables exist, and each
   * entry is the text its variable starts with.
   */
  private final String[] myArgumentDefaultValues;

  private RubyBlockInsertHandler(@NotNull String template, @NotNull String... argumentsDefaultValues) {
    myArgumentDefaultValues = argumentsDefaultValues;
    myTemplate = buildTemplateString(template, argumentsDefaultValues);
  }

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull RubyLookupElement item) {
    final Editor editor = context.getEditor();
    // Captured before the template inserts any text, so the balloon is anchored where the block
    // starts.
    final VisualPosition visualPosition = editor.offsetToVisualPosition(editor.getCaretModel().getOffset());
    runTemplate(context, editor, myTemplate, myArgumentDefaultValues);

    showBalloon(context, visualPosition);
  }

  @Override
  public void handleInsertMethodSignature(InsertionContext context, RPsiElement method, String lookupItem) {
  }

  private void showBalloon(@NotNull final InsertionContext context, @NotNull final VisualPosition visualPosition) {
    final Editor editor = context.getEditor();

    final JPanel panel = createBalloonContent(context);

    final BalloonBuilder balloonBuilder = JBPopupFactory.getInstance().
      createDialogBalloonBuilder(panel, null).setSmallVariant(true);
    myBalloon = balloonBuilder.createBalloon();

    // Registered with both the project and the editor, so the balloon is disposed if either one
    // goes away before the template ends.
    Disposer.register(context.getProject(), myBalloon);
    EditorUtil.disposeWithEditor(editor, myBalloon);
    myBalloon.show(new PositionTracker<Balloon>(editor.getContentComponent()) {
      @Override
      public RelativePoint recalculateLocation(Balloon object) {
        // Recomputed from the saved line and column on each call, so the anchor stays at that text
        // position when the editor's pixel layout changes.
        final Point point = editor.visualPositionToXY(new VisualPosition(visualPosition.line, visualPosition.column));
        return new RelativePoint(editor.getContentComponent(), point);
      }
    }, Balloon.Position.above);
  }

  private void closeBalloon() {
    if (myBalloon != null) {
      myBalloon.hide();
      // Hidden first, then disposed and cleared, so a later call finds null and does nothing.
      Disposer.dispose(myBalloon);
      myBalloon = null;
    }
  }

  private void closeBalloonWhenTemplateFinished(@NotNull Editor editor) {
    final TemplateState templateState = TemplateManagerImpl.getTemplateState(editor);
    // If the editor has no active template, no listener is added and the balloon is left to the
    // project and editor disposal set up in showBalloon.
    if (templateState != null) {
      templateState.addTemplateStateListener(new TemplateEditingAdapter() {
        @Override
        public void templateFinished(@NotNull Template template, boolean brokenOff) {
          closeBalloon();
        }

        @Override
        public void templateCancelled(Template template) {
          closeBalloon();
        }
      });
    }
  }

  private void changeBlockType(@NotNull final InsertionContext context) {
    try {
      final Project project = context.getProject();

      WriteCommandAction.writeCommandAction(project, context.getFile()).run(() -> {
        final Editor editor = context.getEditor();

        final PsiDocumentManager documentManager = PsiDocumentManager.getInstance(project);
        // Committing first syncs the PSI tree with the text the template has typed, so the block
        // and its parameters are found as they now read.
        documentManager.commitDocument(editor.getDocument());

        // The block is searched from offset + 1, past the space that both templates begin with.
        final int offset = context.getOffsetMap().getOffset(CompletionInitializationContext.IDENTIFIER_END_OFFSET);

        // find current codeBlock
        final RCodeBlock currentBlock = PsiTreeUtil.getParentOfType(context.getFile().findElementAt(offset + 1), RCodeBlock.class);
        // Returns without changes when no code block encloses that position or the block has no
        // parameter list, and the balloon stays open.
        if (currentBlock == null) return;

        final RArgumentList blockParameters = currentBlock.getBlockArguments();
        if (blockParameters == null) return;

        // Example: with defaults {""} and typed |item|, argumentValues becomes {"item"}. Typed
        // parameters beyond the defaults' count are dropped, and missing ones fall back to their
        // default.
        final String[] argumentValues = myArgumentDefaultValues.clone();
        final List<RArgument> arguments = blockParameters.getArguments();
        for (int i = 0; i < myArgumentDefaultValues.length; i++) {
          String argument;
          if (i < arguments.size()) {
            argument = arguments.get(i).getText();
          }
          else {
            argument = myArgumentDefaultValues[i];
          }
          argumentValues[i] = argument;
        }

        // extend range of deletion to include all leading whitespace
        final PsiElement prev = currentBlock.getPrevSibling();
        if (prev instanceof PsiWhiteSpace) {
          prev.delete();
        }
        currentBlock.delete();
        // Flushes the PSI deletions into the document and unblocks it, which must happen before
        // the new template edits that text.
        PsiDocumentManager.getInstance(currentBlock.getProject()).doPostponedOperationsAndUnblockDocument(editor.getDocument());

        final String templateCode;
        // A brace block becomes do...end and any other block becomes a brace block, so each click
        // flips the current kind.
        if (currentBlock instanceof RBraceCodeBlock) {
          templateCode = buildTemplateString(DO_BLOCK_TEMPLATE, argumentValues);
        }
        else {
          templateCode = buildTemplateString(ONE_LINE_BLOCK_TEMPLATE, argumentValues);
        }
        runTemplate(context, editor, templateCode, argumentValues);
      });
    }
    catch (Throwable throwable) {
      // Any failure closes the balloon before logging, so no stale checkbox stays on screen.
      closeBalloon();
      LOG.error(throwable);
    }
  }

  @NotNull
  private JPanel createBalloonContent(@NotNull final InsertionContext context) {
    // checkbox with question
    final NonFocusableCheckBox braceBlockCheckBox = new NonFocusableCheckBox(RBundle.message("ruby.make.brace.block"));
    // Starts checked when this handler's template has no newline, meaning a brace block. Each
    // click then flips both the box and the block.
    braceBlockCheckBox.setSelected(!myTemplate.contains("\n"));
    braceBlockCheckBox.setMnemonic('b');
    // Each click rewrites the block in place through changeBlockType.
    braceBlockCheckBox.addActionListener(e -> changeBlockType(context));

    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(null);
    panel.add(braceBlockCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                                                         GridBagConstraints.HORIZONTAL, JBUI.insets(5), 0, 0));
    // The empty box in row 2 has weight 1.0 and takes all spare space, keeping the checkbox pinned
    // at the top left.
    panel.add(Box.createVerticalBox(), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
                                                              GridBagConstraints.BOTH, JBUI.emptyInsets(), 0, 0));
    return panel;
  }

  private void runTemplate(@NotNull final InsertionContext context, @NotNull final Editor editor,
                           @NotNull final String templateCode, @NotNull String[] argumentDefaultValues) {
    final Project project = context.getProject();
    final Template template = TemplateManager.getInstance(project).createTemplate(TEMPLATE_NAME, RUBY_GROUP, templateCode);

    for (int i = 0; i < argumentDefaultValues.length; i++) {
      // Names ARGUMENT_0, ARGUMENT_1 and so on match the placeholders buildTemplateString put in
      // the text. The true flag makes each variable a stop the user tabs through.
      template.addVariable(getArgumentName(i), new TextExpression(argumentDefaultValues[i]), true);
    }
    final TemplateManager manager = TemplateManager.getInstance(project);
    // Asks for the inserted code to be reformatted, so the block follows the file's code style.
    template.setToReformat(true);
    manager.startTemplate(editor, template);

    // Called after startTemplate because the listener attaches to the template state that
    // startTemplate creates.
    closeBalloonWhenTemplateFinished(editor);
  }

  private static String getArgumentName(int index) {
    return String.format("ARGUMENT_%s", index);
  }

  /**
   * Example: two defaults turn " {|$ARGUMENTS$| $END$}" into " {|$ARGUMENT_0$, $ARGUMENT_1$|
   * $END$}". With no defaults the bars stay empty.
   */
  private static String buildTemplateString(@NotNull String template, @NotNull String[] argumentDefaultValues) {
    final StringBuilder arguments = new StringBuilder();
    for (int i = 0; i < argumentDefaultValues.length; i++) {
      arguments.append('$').append(getArgumentName(i)).append('$');
      if (i < argumentDefaultValues.length - 1) {
        arguments.append(", ");
      }
    }

    return template.replace("$ARGUMENTS$", arguments);
  }
}
