/*
 * A refactoring dialog that gathers what is needed to move a Ruby class or module into a new file:
 * the new container name, a file path relative to the target directory, and that directory. All
 * three fields are built in the constructor before init(). Listeners on the file-name and
 * directory fields call validateButtons on every edit, so the error text and OK availability
 * follow the input. Validation requires that the directory resolves to a PSI directory and that
 * the relative file does not already exist in it. doAction then passes the values to
 * RubyMoveClassModuleProcessor.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.moveInner;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.refactoring.ui.RefactoringDialog;
import com.intellij.ui.DocumentAdapter;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

public class RubyMoveClassModuleDialog extends RefactoringDialog {
    private final static Logger LOG = Logger.getInstance(RubyMoveClassModuleDialog.class);

    protected JTextField myExtractedContainerNameField;
    protected JTextField myExtractedFileNameField;
    protected TextFieldWithBrowseButton myTargetDirField;


    protected RContainer myContainer;
    private final Type myType;

    public RubyMoveClassModuleDialog(final Project project, final RContainer rContainer) {
        super(project, true);
        // Accepts only RClass or RModule. The symbol type read next drives the title and labels,
        // and the title falls back to "Container" when the presentable name is null.
        LOG.assertTrue(rContainer instanceof RClass || rContainer instanceof RModule,
                "Expected only class of module, but got '" + rContainer.getText() + "'");

        myContainer = rContainer;

        myType = myContainer.getSymbolType();

        myTargetDirField = new TextFieldWithBrowseButton();
        final String containerName = myType.getPresentableName();
        setTitle(RBundle.message("refactoring.move.class.module.header", containerName != null ? StringUtil.capitalize(containerName) : "Container"));

        initExtractedContainerField();
        initExtractedFilePathField();
        initTargetDirectoryField();

        // This runs the validation against the three fields just created, so they must exist
        // before it.
        validateButtons();

        setAutoAdjustable(true);
        init();
    }

    protected void initExtractedContainerField() {
        myExtractedContainerNameField = new JTextField();
        myExtractedContainerNameField.setEditable(true);
        myExtractedContainerNameField.setText(myContainer.getName());
    }

    protected void initExtractedFilePathField() {
        myExtractedFileNameField = new JTextField();
        myExtractedFileNameField.setEditable(true);
        // The default file name is the qualified name plus ".rb" passed through
        // NamingConventions.toUnderscoreCase.
        myExtractedFileNameField.setText(NamingConventions.toUnderscoreCase(RubyMoveClassModuleImpl.getClassModuleQualifiedName(myContainer) + ".rb"));
        // File-name edits revalidate because the existence check depends on this text.
        myExtractedFileNameField.getDocument().addDocumentListener(new DocumentAdapter() {
            protected void textChanged(@NotNull DocumentEvent e) {
                validateButtons();
            }
        });
    }


    private void initTargetDirectoryField() {
        FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
        // The directory of the container's file is both the chooser's only root and the initial
        // text. A null root leaves the text empty, which then fails validation.
        final VirtualFile root = getRoot();
        descriptor.setRoots(new VirtualFile[]{root});
        descriptor.withTreeRootVisible(true);
        myTargetDirField.setText(FileUtil.toSystemDependentName(root != null ? root.getPath() : ""));
        myTargetDirField.addBrowseFolderListener(getFileBrowserTitle(), null, myContainer.getProject(), descriptor, TextComponentAccessor.TEXT_FIELD_WHOLE_TEXT);

        ((JTextField) myTargetDirField.getChildComponent()).getDocument().addDocumentListener(new DocumentAdapter() {
            protected void textChanged(@NotNull DocumentEvent e) {
                validateButtons();
            }
        });
    }

    public JComponent getPreferredFocusedComponent() {
        return myExtractedContainerNameField;
    }

    protected JComponent createCenterPanel() {
        Box box = createBox();
        box.add(Box.createVerticalStrut(10));
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(box, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Lays out, top to bottom, a bold heading with type and qualified name, the name field, the
     * file field and the directory chooser, separated by vertical struts.
     */
    protected Box createBox() {
        Box box = Box.createVerticalBox();
        JPanel panel;

        final String containerName = getContainerQualifiedName();

        panel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(RBundle.message("refactoring.move.class.module.type", myType.getPresentableName()) + " " + containerName);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        panel.add(label, BorderLayout.CENTER);
        box.add(panel);

        box.add(Box.createVerticalStrut(10));

        addLabeledField(box, RBundle.message("refactoring.move.class.module.name.promt", myType.getPresentableName()), myExtractedContainerNameField, 8);


        addLabeledField(box, RBundle.message("refactoring.move.class.module.to.file.name.promt"), myExtractedFileNameField, 5);


        panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(getFileBrowserTitle()), BorderLayout.NORTH);
        panel.add(myTargetDirField, BorderLayout.CENTER);
        box.add(panel);

        return box;
    }

    @NotNull
    private String getContainerQualifiedName() {
        // A qualified name is read only for the CLASS and MODULE types. Any other type, or a null
        // name, gives "".
        String containerName = null;
        if (myType == Type.CLASS) {
            containerName = ((RClass) myContainer).getQualifiedName();
        } else if (myType == Type.MODULE) {
            containerName = ((RModule) myContainer).getQualifiedName();
        }
        if (containerName == null) {
            containerName = "";
        }
        return containerName;
    }

    /**
     * indet is the height of the vertical strut added after the field.
     */
    private static void addLabeledField(Box box, String labelText, JTextField field, int indet) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(labelText), BorderLayout.NORTH);
        panel.add(field, BorderLayout.CENTER);
        box.add(panel);
        box.add(Box.createVerticalStrut(indet));
    }

    @Nullable
    private PsiDirectory findPsiDirectory(String path) {
        // The path is resolved through the local file system and then through PSI; a failure at
        // either step gives null.
        final VirtualFile dir = LocalFileSystem.getInstance().findFileByPath(path);
        if (dir == null) {
            return null;
        }
        final PsiDirectory directory = myContainer.getManager().findDirectory(dir);
        if (directory == null) {
            return null;
        }
        return directory;
    }

    @Nullable
    protected VirtualFile getRoot() {
        return myContainer.getContainingFile().getVirtualFile().getParent();
    }

    @NotNull
    protected String getFileBrowserTitle() {
        return RBundle.message("refactoring.move.class.module.directory", myType.getPresentableName());
    }

    @Nullable
    public PsiDirectory getTargetDirectory() {
        return findPsiDirectory(myTargetDirField.getText());
    }

    @NotNull
    public String getFilePath() {
        // The trimmed text is used as a path relative to the target directory, both in validation
        // and by the processor.
        final String relativeFilePath = myExtractedFileNameField.getText().trim();

        return relativeFilePath;
    }

    @NotNull
    public String getNewContainerName() {
        return myExtractedContainerNameField.getText();
    }

    protected String getHelpId() {
        return "refactoring.move.module.dialog";
    }

    protected void doAction() {
        String newModuleName = getNewContainerName();
        String relativeFilePath = getFilePath();
        PsiDirectory targetDirectory = getTargetDirectory();

        // getValidationError already disables OK when the directory is unresolved, so this logs
        // and stops if it is reached anyway.
        if (targetDirectory == null) {
            LOG.error("Target directory must be specified.");
            return;
        }

        invokeRefactoring(new RubyMoveClassModuleProcessor(myProject, myContainer, newModuleName, relativeFilePath, targetDirectory));

    }

    @Override
    protected void validateButtons() {
        // The error text and areButtonsValid both come from getValidationError, so the message
        // shown and the OK state stay consistent.
        super.validateButtons();

        setErrorText(getValidationError());
    }

    protected boolean areButtonsValid() {
        return getValidationError() == null;
    }

    @Nullable
    private String getValidationError() {
        final PsiDirectory targetDirectory = getTargetDirectory();

        if (targetDirectory == null)
            return RBundle.message("refactoring.move.class.module.warning.directory");

        // For example, target "lib" and file "foo/bar.rb" is checked as lib/foo/bar.rb.
        if (targetDirectory.getVirtualFile().findFileByRelativePath(getFilePath()) != null) {
            return RBundle.message("refactoring.move.class.module.warning.file.exists");
        }
        return null;
    }

}
