// Stand-in for the host platform's com.intellij.patterns.PsiFilePattern.
package com.intellij.patterns;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiFile;
import com.intellij.util.ProcessingContext;

/** A pattern of PSI files: name, file type, directory. */
public class PsiFilePattern<T extends PsiFile, Self extends PsiFilePattern<T, Self>> extends PsiElementPattern<T, Self> {
  protected PsiFilePattern(Class<T> aClass) {
    super(aClass);
  }

  public Self withName(String... names) {
    return with(new PatternCondition<T>("withName") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        for (String name : names) {
          if (name.equals(t.getName())) return true;
        }
        return false;
      }
    });
  }

  public Self withName(ElementPattern<String> namePattern) {
    return with(new PatternCondition<T>("withName") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return namePattern.accepts(t.getName(), context);
      }
    });
  }

  public Self withFileType(ElementPattern<? extends FileType> fileTypePattern) {
    return with(new PatternCondition<T>("withFileType") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return fileTypePattern.accepts(t.getFileType(), context);
      }
    });
  }

  public Self withOriginalFile(ElementPattern<? extends T> filePattern) {
    return with(new PatternCondition<T>("withOriginalFile") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return filePattern.accepts(t.getOriginalFile(), context);
      }
    });
  }

  public Self withParentDirectoryName(ElementPattern<String> namePattern) {
    return with(new PatternCondition<T>("withParentDirectoryName") {
      @Override
      public boolean accepts(T t, ProcessingContext context) {
        return t.getContainingDirectory() != null && namePattern.accepts(t.getContainingDirectory().getName(), context);
      }
    });
  }

  /** The pattern that {@code PlatformPatterns.psiFile()} makes. */
  public static class Capture<T extends PsiFile> extends PsiFilePattern<T, Capture<T>> {
    public Capture(Class<T> aClass) {
      super(aClass);
    }
  }
}
