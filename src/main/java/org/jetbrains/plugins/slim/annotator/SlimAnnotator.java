/*
 * Reports Slim indentation problems and colours attribute names in the editor. annotate reads the
 * tab width from the file's code style and hands it to a fresh visitor, which the element then
 * accepts. On a file, the visitor walks every leaf in order and takes the first indent that
 * precedes real content as the indent unit. It warns on later indents that are not a multiple of
 * that unit or that jump by more than one unit, then passes itself to the file's direct children.
 * On a Slim attribute, it marks the name, plus any following equals sign, with the attribute
 * colour.
 */
package org.jetbrains.plugins.slim.annotator;

import com.intellij.application.options.CodeStyle;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProgressIndicatorProvider;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.SlimBundle;
import org.jetbrains.plugins.slim.SlimHighlighter;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;
import org.jetbrains.plugins.slim.psi.SlimVisitor;
import org.jetbrains.plugins.slim.psi.impl.SlimAttrNameImpl;
import org.jetbrains.plugins.slim.psi.impl.SlimAttributeImpl;

public class SlimAnnotator implements Annotator {

  private static final Logger LOG = Logger.getInstance(SlimAnnotator.class);

  public void annotate(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
    // The width of 4 is kept only when the settings give no indent options.
    int tabSize = 4;
    
    final CodeStyleSettings settings = CodeStyle.getSettings(psiElement.getContainingFile());
    final CommonCodeStyleSettings.IndentOptions options = settings.getIndentOptions();
    if (options != null) {
      tabSize = options.TAB_SIZE;
    }
    else {
      LOG.debug("Indentation options for current settings are null");
    }

    // The tab width travels with the visitor so that getIndent can expand tab characters to tab
    // stops.
    psiElement.accept(new SlimAnnotatorVisitor(holder, tabSize));
  }

  private final static class SlimAnnotatorVisitor extends PsiElementVisitor implements SlimVisitor {
    private final int myTabSize;
    private final AnnotationHolder myHolder;
    private final IElementType myIndentTokenType;
    private final IElementType myEolTokenType;
    private final TokenSet myCommentTypes;

    SlimAnnotatorVisitor(@NotNull final AnnotationHolder holder, final int tabSize) {
      myHolder = holder;
      myIndentTokenType = SlimTokenTypes.INDENT;
      myEolTokenType = SlimTokenTypes.EOL;
      myCommentTypes = SlimTokenTypes.COMMENTS;
      myTabSize = tabSize;
    }

    public void visitFile(PsiFile file) {
      int lastIndent = 0;
      // A negative value means no unit has been fixed yet; the first content line replaces it.
      int initialIndent = -1;
      PsiElement leaf = PsiTreeUtil.getDeepestFirst(file);
      // Stops here for an empty file, or when the deepest first element is the file itself.
      if (leaf == null || leaf instanceof PsiFile) return;
      PsiElement nextLeaf = PsiTreeUtil.nextLeaf(leaf);

      // An indent token as the very first leaf is an error, because there is no parent line to
      // indent under.
      if (leaf.getNode().getElementType() == myIndentTokenType) {
        myHolder.createErrorAnnotation(leaf, SlimBundle.message("slim.indentation.at.file.beginning"));
      }

      leaf = nextLeaf;
      nextLeaf = leaf != null? PsiTreeUtil.nextLeaf(leaf) : null;
      while (leaf != null) {
        final IElementType leafType = leaf.getNode().getElementType();
        if (leafType == myIndentTokenType && nextLeaf != null) {
          final IElementType nextLeafType = nextLeaf.getNode().getElementType();
          // Indents followed by an end of line or by a comment are skipped, so blank and
          // comment-only lines never set or break the unit.
          if (nextLeafType != myEolTokenType && !myCommentTypes.contains(nextLeafType)) {
            final String currentIndentText = leaf.getText();
            final int currentIndentLength = getIndent(currentIndentText);
            if (initialIndent < 0) {
              lastIndent = currentIndentLength;
              initialIndent = currentIndentLength;
            }
            else {
              int delta = currentIndentLength - lastIndent;
              // With a unit of 4: going from 4 to 5 gives delta 1, under half the unit, so 1 space
              // is extra. Going from 4 to 7 gives delta 3, so 1 space is missing. Going from 8 to
              // 6 gives delta -2, which becomes 2 after the unit is added, so 2 spaces are
              // missing.
              if (currentIndentLength % initialIndent != 0 || delta > initialIndent) {
                if (delta < 0) {
                  delta += initialIndent;
                }
                if (delta < initialIndent / 2) {
                  final String message = SlimBundle.message("slim.wrong.indentation.extra", delta, initialIndent);
                  myHolder.createWarningAnnotation(leaf, message);
                }
                else {
                  final String message = SlimBundle.message("slim.wrong.indentation.missing", initialIndent - delta, initialIndent);
                  myHolder.createWarningAnnotation(leaf, message);
                }
              }
              // The indent is rounded down to a whole level, so 7 with unit 4 becomes 4, and the
              // next line is measured from that level.
              lastIndent = (currentIndentLength/initialIndent) * initialIndent;
            }
          }
        }
        leaf = nextLeaf;
        nextLeaf = leaf != null? PsiTreeUtil.nextLeaf(leaf) : null;
      }

      // Runs after the indentation pass so that attribute children get their own visit methods;
      // this visitor does not descend any further itself.
      file.acceptChildren(this);
    }

    @Override
    public void visitElement(PsiElement element) {
      // Lets a cancelled highlighting pass stop at any element instead of finishing the walk.
      ProgressIndicatorProvider.checkCanceled();
      super.visitElement(element);
    }

    @Override
    public void visitSlimAttribute(final SlimAttributeImpl attribute) {
      final XmlElement element = attribute.getNameElement();
      if (element instanceof SlimAttrNameImpl) {
        final SlimAttrNameImpl leaf = (SlimAttrNameImpl)element;
        final int start = leaf.getStartOffset();
        final TreeElement next = leaf.getTreeNext();

        // Ending after a directly following EQUALS token colours "name=" as one span; otherwise
        // only the name is coloured.
        final int end = next != null && next.getElementType() == SlimTokenTypes.EQUALS ?
                        next.getTextOffset() + next.getTextLength() :
                        leaf.getStartOffset() + leaf.getTextLength();

        myHolder.createInfoAnnotation(new TextRange(start, end), null).setTextAttributes(SlimHighlighter.TAG_ATTR_KEY);
      }
    }

    /**
     * Returns a column width with tabs expanded. With a tab size of 4, the text space, tab, space,
     * space goes 1, then (1/4+1)*4 = 4, then 6.
     */
    private int getIndent(final String text) {
      final int length = text.length();
      int currentPos = 0;
      
      for (int i = 0; i < length; i++) {
        if (text.charAt(i) != '\t') {
          currentPos++;
        } else {
          currentPos = (currentPos/myTabSize + 1) * myTabSize;
        }
      }
      return currentPos;
    }
  }
}
