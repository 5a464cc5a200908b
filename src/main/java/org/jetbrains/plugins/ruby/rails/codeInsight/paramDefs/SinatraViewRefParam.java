/*
 * Resolves, completes and renames the argument of a Sinatra view call for one template type.
 * Completion takes names from two sources: files in the views folder whose extension suits the
 * template type, and named templates defined in the current Ruby file. Resolution searches only
 * the views folder, trying each allowed extension on the argument text. Rename drops an extension
 * from the new name so the argument keeps a bare view name.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.Consumer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.sinatra.SinatraTemplateType;
import org.jetbrains.plugins.ruby.sinatra.SinatraUtil;

public class SinatraViewRefParam extends ParamDefBase {

  /**
   * Supplies the file extensions that count as views for this parameter, used by both completion
   * and resolution.
   */
  private final SinatraTemplateType myTemplateType;

  public SinatraViewRefParam(SinatraTemplateType templateType) {
    myTemplateType = templateType;
  }

  @Override
  public String handleRename(@NotNull RubyCallArgumentContext context, @NotNull String newName) {
    // replace the name to the first part
    // change 'title.slim' to 'title'
    final Pattern p = Pattern.compile("(\\w+)(\\.)?(\\w*)");
    final Matcher m = p.matcher(newName);

    // A name such as "title.slim" matches with group 1 = "title", and a bare "title" matches too;
    // a name with characters outside word characters and one dot, such as "my-view", goes to the
    // base behaviour.
    if (m.matches()) {
      return m.group(1);
    }
    else {
      return super.handleRename(context, newName);
    }
  }

  @Override
  public void processAllVariants(@NotNull final RubyCallArgumentContext context,
                                 @NotNull final Consumer<LookupElement> elementsConsumer) {
    Module m = context.getModule();

    // Without a module the views folder cannot be located, so no variants at all are offered, not
    // even named templates.
    if ( m == null) {
      // We can't process without module in order to find the views folder
      return;
    }
    // process views folder as possible referants
    VirtualFile folder = SinatraUtil.getViewsFolder(m);
    final PsiFile file = context.getRFile();

    // When there is no views folder, only the named templates from the file are offered.
    if ( folder != null ) {
      processAllViewsVariants(folder, context, elementsConsumer);
    }

    // process named templates defined in the file as possible referants
    processAllNamedTemplatesVariants(file, context, elementsConsumer);
  }

  private void processAllViewsVariants(@NotNull VirtualFile viewsRoot, RubyCallArgumentContext context,
                                       @NotNull Consumer<LookupElement> elementConsumer) {
    // Traverse 'views' folder and collect templates from directories without subdirectories
    VfsUtilCore.visitChildrenRecursively(viewsRoot, new VirtualFileVisitor<Void>() {
      @Override
      public boolean visitFile(@NotNull VirtualFile file) {

        ProgressManager.checkCanceled();

        // Only directories with no subdirectories have their files collected, so views are
        // gathered from the leaves of the folder tree.
        if (isLowLevelDirectory(file)) {
          processFiles(context.getProject(), file, new Consumer<VirtualFile>() {
            @Override
            public void consume(VirtualFile candidate) {
              VirtualFile file = candidate;
              String extension = file.getExtension();

              // A file whose extension is not allowed for this template type is skipped; for
              // example, an erb file is not offered for a type that lists only slim.
              if ( myTemplateType.getPossibleExtensions().contains(extension) ) {
                // file type allowed
                String fileName = file.getNameWithoutExtension();
                // The lookup text is the name without its extension, inserted as a symbol and
                // shown with the file type's icon.
                elementConsumer.consume(createLookupItem(context, fileName, LookupItemType.Symbol, FileTypeManager.getInstance().getFileTypeByFile(file).getIcon()));
              }
            }
          });

          // The directory's files were already handled above, so returning false stops the visitor
          // from descending into it.
          return false;
        } else {
          return true;
        }
      }
    });
  }

  private static void processAllNamedTemplatesVariants(@NotNull PsiFile sinatraFile, RubyCallArgumentContext context,
                                               @NotNull Consumer<LookupElement> elementConsumer) {


    // Named templates are searched only in a Ruby file; any other file contributes no names.
    if ( sinatraFile instanceof RFile ) {
      // try to find all names templates defined in Sinatra Template project definition
      SinatraUtil.processNamedTemplates((RFile) sinatraFile, new Consumer<String>() {
        @Override
        public void consume(@NotNull String templateName) {
          elementConsumer.consume(createLookupItem(context, templateName, LookupItemType.Symbol, null));
        }
      });
    }
  }


  /**
   * An empty directory also counts as a leaf here, because the loop finds no subdirectory.
   */
  private static boolean isLowLevelDirectory(@NotNull VirtualFile file) {
    for (VirtualFile child : file.getChildren()) {
      if (child.isDirectory()) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  @Override
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    // The argument text is used as a path relative to the views folder, so a value like
    // "admin/index" can reach a nested file.
    String fileName = elementText(context);
    Module m = context.getModule();

    // try to find in views folder
    VirtualFile folder = SinatraUtil.getViewsFolder(m);
    if ( folder != null ) {
      List<String> fileExtensions = myTemplateType.getPossibleExtensions();
      // try to find file with all possible extensions
      for (String ext : fileExtensions) {
        PsiFile file = findPsiFile(context, folder.findFileByRelativePath(fileName + '.' + ext));
        if ( file != null) {
          return file;
        }
      }
    }

    // Named templates defined in the Ruby file are offered in completion but are never resolved
    // here.
    return null;
  }

}
