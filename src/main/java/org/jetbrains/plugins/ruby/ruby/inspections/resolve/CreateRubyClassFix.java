/*
 * Offers a quick fix on an unresolved constant that creates a Ruby class of the same name. In one
 * mode the user picks a folder under the project base directory, and a new file is built there
 * from the internal "Ruby Class" template. In the other mode a `class Name ... end` block is
 * appended to the constant's own file. Both paths meet in createFile, which creates the class
 * inside a write command action, commits all documents, and then navigates to the new class.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.resolve;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.fileTemplates.FileTemplate;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.fileTemplates.FileTemplateUtil;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

/**
 * Quick fix that creates a Ruby class for an unresolved constant,
 * either in a chosen directory or inside the current file.
 */
public class CreateRubyClassFix implements LocalQuickFix
{
    private static final Logger LOG = Logger.getInstance(CreateRubyClassFix.class);

    /**
     * When true, the class is appended to the constant's own file; when false, the user chooses a
     * directory and a new file is created there.
     */
    private final boolean myCreateAsInner;

    public CreateRubyClassFix(boolean createAsInner)
    {
        myCreateAsInner = createAsInner;
    }

    @Override
    @NotNull
    public String getName()
    {
        return RBundle.message(myCreateAsInner ? "ruby.action.create.new.class.fix.as.inner.name" : "ruby.action.create.new.class.fix.name");
    }

    @NotNull
    public String getFamilyName()
    {
        return "Create Ruby Class";
    }

    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor)
    {
        final PsiElement element = descriptor.getPsiElement();
        // This guard applies to both modes, so the fix does nothing for a file without a
        // containing directory, even though the inner mode never uses that directory.
        final PsiDirectory currentDirectory = element.getContainingFile().getContainingDirectory();

        if (currentDirectory == null)
        {
            return;
        }

        // Elements other than RConstant are silently ignored.
        if (element instanceof RConstant)
        {

            final String name = ((RConstant) element).getName();

            if (!myCreateAsInner)
            {
                final FileChooserDescriptor chooserDescriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
                chooserDescriptor.setRoots(project.getBaseDir());
                chooserDescriptor.withTreeRootVisible(true);
                // The single-folder descriptor limits the selection, so the callback takes the
                // first selected entry as the target directory.
                FileChooser.chooseFiles(chooserDescriptor, project, null,
                        files -> createFile(name, files.get(0), project)
                );
            }
            else
            {
                // Passing the file itself rather than a directory makes createRClass take its
                // non-directory branch and append the class to this file.
                final VirtualFile virtualFile = element.getContainingFile().getVirtualFile();
                createFile(name, virtualFile, project);
            }

        }
    }

    /**
     * Returning false means applyFix runs without a write lock, so the chooser dialog can be shown
     * first; createFile then opens its own write command action.
     */
    public boolean startInWriteAction()
    {
        return false;
    }


    /**
     * A null name or null target turns the whole method into a no-op; the constant's getName may
     * return null.
     */
    private static void createFile(final String name, final VirtualFile virtualFile, final Project project)
    {
        if (name == null || virtualFile == null) return;
        WriteCommandAction.writeCommandAction(project).withName("Create class '" + name + "'").run(() ->
        {
            final RClass rClass = createRClass(project, name, virtualFile);
            // The commit brings the documents in line with the changed PSI before navigation;
            // navigate(true) also requests focus.
            PsiDocumentManager.getInstance(project).commitAllDocuments();
            if (rClass != null && rClass.isValid()) rClass.navigate(true);
        });
    }


    /**
     * For a directory, the template's NAME property is set to the class name, and the file name
     * comes from NamingConventions.toUnderscoreCase. The RClass is then looked up inside the
     * created element; the false argument lets the element itself match. Any template exception is
     * logged and yields null. For a file, the class text is parsed against that file, and the
     * RClass found in it is added to the end of the file.
     */
    @Nullable
    private static RClass createRClass(final Project project, @NotNull final String name, @NotNull final VirtualFile fileOrDir)
    {
        PsiFile file = null;
        PsiElement element;
        FileTemplate template = FileTemplateManager.getInstance(project).getInternalTemplate("Ruby Class");

        final Properties properties = FileTemplateManager.getInstance(project).getDefaultProperties();
        properties.setProperty(FileTemplate.ATTRIBUTE_NAME, name);
        if (fileOrDir.isDirectory())
        {
            final PsiDirectory directory = PsiManager.getInstance(project).findDirectory(fileOrDir);
            if (directory == null)
            {
                return null;
            }
            try
            {
                element = FileTemplateUtil.createFromTemplate(template, NamingConventions.toUnderscoreCase(name), properties, directory);
                // The directory branch always returns here, so the add at the end is reached only
                // with a non-null `file`.
                return element == null ? null : PsiTreeUtil.findChildOfType(element, RClass.class, false);
            }
            catch (Exception e)
            {
                LOG.error(e);
                return null;
            }
        }
        else
        {
            file = PsiManager.getInstance(project).findFile(fileOrDir);
            if (file == null)
            {
                return null;
            }
            // For a constant named Foo the parsed text is "class Foo\n\nend"; only the RClass
            // inside the parsed element is kept.
            element = RubyElementFactory.createElementFromText(file, String.format("class %s\n\nend", name));
        }
        if (element == null)
        {
            return null;
        }
        final RClass clazz = PsiTreeUtil.findChildOfType(element, RClass.class, false);
        // The element returned by file.add is the one that sits in the real tree, and that
        // returned element is the one later navigated to; clazz itself stays in the parsed text.
        return clazz != null ? (RClass) file.add(clazz) : null;
    }
}
