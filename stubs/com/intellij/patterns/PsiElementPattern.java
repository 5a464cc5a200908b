// Stand-in for the host platform's com.intellij.patterns.PsiElementPattern.
package com.intellij.patterns;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/** A pattern of PSI elements: type, language, text, file, neighbours. */
public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>>
  extends TreeElementPattern<PsiElement, T, Self> {
  protected PsiElementPattern(Class<T> aClass) {
    super(aClass);
  }

  @Override
  protected PsiElement getParent(PsiElement element) {
    return element instanceof PsiFile ? null : element.getParent();
  }

  @Override
  protected PsiElement[] getChildren(PsiElement element) {
    List<PsiElement> children = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) children.add(child);
    return children.toArray(PsiElement.EMPTY_ARRAY);
  }

  private static IElementType typeOf(PsiElement element) {
    ASTNode node = element.getNode();
    return node == null ? null : node.getElementType();
  }

  public Self withElementType(IElementType type) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return typeOf(t) == type;
      }
    });
  }

  public Self withElementType(TokenSet types) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        IElementType type = typeOf(t);
        return type != null && types.contains(type);
      }
    });
  }

  public Self withElementType(ElementPattern<IElementType> pattern) {
    return with(new PatternCondition<T>("withElementType") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return pattern.accepts(typeOf(t), context);
      }
    });
  }

  public Self withLanguage(Language language) {
    return with(new PatternCondition<T>("withLanguage") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return t.getLanguage().equals(language);
      }
    });
  }

  public Self withText(String text) {
    return with(new PatternCondition<T>("withText") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return text.equals(t.getText());
      }
    });
  }

  public Self withText(ElementPattern<String> pattern) {
    return with(new PatternCondition<T>("withText") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return pattern.accepts(t.getText(), context);
      }
    });
  }

  public Self inFile(ElementPattern<? extends PsiFile> filePattern) {
    return with(new PatternCondition<T>("inFile") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return filePattern.accepts(t.getContainingFile(), context);
      }
    });
  }

  public Self afterLeaf(String... texts) {
    return afterLeaf(new Capture<>(PsiElement.class).with(new PatternCondition<PsiElement>("withText") {
      @Override
      public boolean accepts(PsiElement element, ProcessingContext context) {
        for (String text : texts) {
          if (text.equals(element.getText())) return true;
        }
        return false;
      }
    }));
  }

  /** The leaf before the element, whitespace and comments aside, meets the pattern. */
  public Self afterLeaf(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("afterLeaf") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement leaf = PsiTreeUtil.prevVisibleLeaf(t);
        while (leaf instanceof com.intellij.psi.PsiComment) leaf = PsiTreeUtil.prevVisibleLeaf(leaf);
        return leaf != null && pattern.accepts(leaf, context);
      }
    });
  }

  public Self beforeLeaf(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("beforeLeaf") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement leaf = PsiTreeUtil.nextVisibleLeaf(t);
        while (leaf instanceof com.intellij.psi.PsiComment) leaf = PsiTreeUtil.nextVisibleLeaf(leaf);
        return leaf != null && pattern.accepts(leaf, context);
      }
    });
  }

  public Self afterSibling(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("afterSibling") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        // This stub skips whitespace and comments before testing the previous sibling, unlike the
        // platform's afterSibling, which tests the sibling just before the element.
        PsiElement prev = PsiTreeUtil.skipWhitespacesAndCommentsBackward(t);
        return prev != null && pattern.accepts(prev, context);
      }
    });
  }

  public Self beforeSibling(ElementPattern<? extends PsiElement> pattern) {
    return with(new PatternCondition<T>("beforeSibling") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(t);
        return next != null && pattern.accepts(next, context);
      }
    });
  }

  public Self isPhysical() {
    return with(new PatternCondition<T>("isPhysical") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return t.isPhysical();
      }
    });
  }

  /** The pattern that {@code PlatformPatterns.psiElement()} makes. */
  public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      super(aClass);
    }
  }
}
