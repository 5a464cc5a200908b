// Stand-in host: the launcher's commands, what a person does with the plug-in's jobs, printed plainly.
package standin;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.highlighting.HighlightErrorFilter;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.OffsetMap;
import com.intellij.codeInsight.completion.PrefixMatcher;
import com.intellij.codeInsight.lookup.Lookup;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemDescriptorBase;
import com.intellij.coverage.CoverageDataManager;
import com.intellij.coverage.CoverageExecutor;
import com.intellij.coverage.CoverageSuite;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.presentation.DiagramLineType;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.console.ConsoleExecuteAction;
import com.intellij.execution.console.DuplexConsoleView;
import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.LanguageFormatting;
import com.intellij.lang.LanguageRefactoringSupport;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.ide.IdeView;
import com.intellij.ide.actions.CreateFileFromTemplateAction;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.command.CommandProcessor;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.options.ConfigurableProvider;
import com.intellij.openapi.options.UnnamedConfigurable;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.profiler.DefaultProfilerExecutorGroup;
import com.intellij.profiler.ProfilerToolWindowManager;
import com.intellij.profiler.api.NewCallTreeOnlyProfilerData;
import com.intellij.profiler.api.ProfilerProcess;
import com.intellij.profiler.api.ProfilerState;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueGroup;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The commands of the launcher; each prints what it can do and, plainly, what it can't. */
final class Commands {
  private static final LanguageExtension<PsiStructureViewFactory> STRUCTURE =
    new LanguageExtension<>("com.intellij.lang.psiStructureViewFactory");
  private static final LanguageExtension<NamesValidator> NAMES = new LanguageExtension<>("com.intellij.lang.namesValidator");

  private final Host myHost;
  private final PrintStream myOut;

  Commands(Host host, PrintStream out) {
    myHost = host;
    myOut = out;
  }

  int run(String[] command) throws Exception {
    String[] args = Arrays.copyOfRange(command, 1, command.length);
    switch (command[0]) {
      case "open": return open(args);
      case "structure": return structure(args);
      case "format": return format(args);
      case "resolve": return resolve(args);
      case "complete": return complete(args);
      case "action": return action(args);
      case "run": return runConfiguration(args);
      case "debug": return debugConfiguration(args);
      case "coverage": return coverage(args);
      case "profile": return profile(args);
      case "intention": return intention(args);
      case "quickfix": return quickFix(args);
      case "refactor": return refactor(args);
      case "sdks": return sdks();
      case "remote-sdk": return RemoteSdkCommand.run(myHost, myOut, this, args);
      case "console": return console(args);
      case "settings": return settings(args);
      case "diagram": return diagram(args);
      default:
        myOut.println("unknown command: " + command[0]
                      + " (open FILE | structure FILE | format FILE [--write] | resolve FILE OFFSET | complete FILE OFFSET [ITEM]"
                      + " | action ID [FILE [OFFSET|START-END] | FOLDER [NAME [KIND]]] | run TYPE-ID [NAME=VALUE...] | debug TYPE-ID [NAME=VALUE | FILE:LINE...]"
                      + " | coverage TYPE-ID [NAME=VALUE...] | profile TYPE-ID [NAME=VALUE | profiler.NAME=VALUE...] | intention NAME FILE OFFSET | quickfix INSPECTION FILE LINE [FIX [NAME]]"
                      + " | refactor rename|extract-method|extract-module|extract-superclass|introduce-variable|introduce-constant"
                      + "|introduce-field|introduce-parameter|inline FILE OFFSET|START-END [NAME] [METHOD...]"
                      + " | refactor pull-up|push-down FILE OFFSET [METHOD|CLASS...] | sdks | remote-sdk ssh|wsl|docker|docker-compose TARGET INTERPRETER [COMMAND...] | console LINE... | settings PAGE"
                      + " | diagram PROVIDER-ID FILE [OFFSET])");
        return 2;
    }
  }

  /** A file of the project, by a path relative to its folder or absolute. */
  private VirtualFile virtualFile(String path) {
    Path file = Path.of(myHost.project.getBasePath()).resolve(path).normalize();
    VirtualFile result = LocalFileSystem.getInstance().findFileByPath(file.toString());
    if (result == null) throw new IllegalArgumentException("no such file: " + file);
    return result;
  }

  private PsiFile psiFile(String path) {
    PsiFile file = PsiManager.getInstance(myHost.project).findFile(virtualFile(path));
    if (file == null) throw new IllegalArgumentException("no PSI for " + path);
    return file;
  }

  /** An offset as a number, or as LINE:COL counted from 1. */
  private static int offset(PsiFile file, String text) {
    int colon = text.indexOf(':');
    if (colon < 0) return Integer.parseInt(text);
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    int line = Integer.parseInt(text.substring(0, colon));
    // a caret's line: from the first to the one where the text ends (the empty one after a last line break)
    if (line < 1 || line > document.getLineNumber(document.getTextLength()) + 1) {
      throw new IllegalArgumentException(noSuchLine(file.getName(), line, document));
    }
    // a column past the line's end is its end, as the editor puts a caret there
    return Math.min(document.getLineStartOffset(line - 1) + Integer.parseInt(text.substring(colon + 1)) - 1, document.getLineEndOffset(line - 1));
  }

  private static String noSuchLine(String fileName, int line, Document document) {
    return fileName + " has no line " + line + ": it has " + document.getLineCount() + " lines";
  }

  private Editor editor(PsiFile file, int offset) {
    Document document = PsiDocumentManager.getInstance(myHost.project).getDocument(file);
    Editor editor = EditorFactory.getInstance().createEditor(document, myHost.project);
    editor.getCaretModel().moveToOffset(offset);
    return editor;
  }

  private int open(String[] args) {
    VirtualFile virtualFile = virtualFile(args[0]);
    FileType type = FileTypeManager.getInstance().getFileTypeByFile(virtualFile);
    myOut.println("file type: " + type.getName());
    PsiFile file = PsiManager.getInstance(myHost.project).findFile(virtualFile);
    String text = file != null ? file.getText() : FileDocumentManager.getInstance().getDocument(virtualFile).getText();
    step("tokens", () -> tokens(type, virtualFile, text));
    if (file == null) {
      myOut.println("no PSI: no parser for " + type.getName());
      return 1;
    }
    myOut.println("PSI (" + file.getLanguage().getID() + "):");
    tree(file, 1);
    // A template file has a tree for each language of its view: the template data and the code embedded in it.
    file.getViewProvider().getLanguages().stream().filter(language -> language != file.getLanguage())
      .sorted(java.util.Comparator.comparing(Language::getID)).forEach(language -> step("PSI " + language.getID(), () -> {
        PsiFile root = file.getViewProvider().getPsi(language);
        if (root == null) return;
        myOut.println("PSI (" + language.getID() + "):");
        tree(root, 1);
      }));
    int[] problems = {0};
    step("parse errors", () -> problems[0] += parseErrors(file));
    step("annotators", () -> {
      for (Annotation annotation : AnnotationHolderImpl.annotate(file)) {
        if (annotation.getMessage() == null && annotation.getTextAttributes() != null) {
          myOut.println("highlight " + annotation.getStartOffset() + "-" + annotation.getEndOffset() + ": " + annotation.getTextAttributes().getExternalName());
          continue;
        }
        myOut.println(annotation.getSeverity() + " " + annotation.getStartOffset() + "-" + annotation.getEndOffset() + ": " + annotation.getMessage());
        problems[0]++;
      }
    });
    // each tree of the file gets the inspections of its language: a template's Ruby code the Ruby ones
    for (PsiFile root : file.getViewProvider().getAllFiles()) {
      // Every registered inspection of the tree's language runs, even one marked
      // enabledByDefault="false", which the host's default profile leaves off; the level attribute
      // is not used either.
      for (PluginXml.Entry entry : myHost.entries("com.intellij.localInspection")) {
        if (!root.getLanguage().isKindOf(entry.get("language"))) continue;
        step("inspection " + entry.get("shortName"), () -> {
          for (ProblemDescriptor problem : InspectionEngine.inspect(root, (LocalInspectionTool)myHost.instance(entry), true)) {
            myOut.println(entry.get("shortName") + " line " + (problem.getLineNumber() + 1) + ": " + render(problem));
            for (LocalQuickFix fix : problem.getFixes()) myOut.println("  fix: " + fix.getName());
            problems[0]++;
          }
        });
      }
    }
    myOut.println("problems: " + problems[0]);
    return 0;
  }

  /** Prints the error elements of each tree of the file that the registered filters let the host show, as errors. */
  private int parseErrors(PsiFile file) {
    // an error that two trees share (a Slim view's Ruby tree holds its Slim tree) is shown once
    Set<String> shown = new HashSet<>();
    for (PsiFile root : file.getViewProvider().getAllFiles()) {
      for (PsiErrorElement error : PsiTreeUtil.findChildrenOfType(root, PsiErrorElement.class)) {
        if (!HighlightErrorFilter.EP_NAME.getExtensionList().stream().allMatch(filter -> filter.shouldHighlightErrorElement(error))) continue;
        String line = HighlightSeverity.ERROR + " " + error.getTextRange().getStartOffset() + "-" + error.getTextRange().getEndOffset()
                      + ": " + error.getErrorDescription();
        if (shown.add(line)) myOut.println(line);
      }
    }
    return shown.size();
  }

  /** A problem's message as the host shows it: #ref is the text of the problem's range, #loc left out. */
  private static String render(ProblemDescriptor problem) {
    String message = problem.getDescriptionTemplate();
    if (problem instanceof ProblemDescriptorBase base && message.contains("#ref")) {
      message = message.replace("#ref", base.getTextRange().substring(base.getPsiElement().getContainingFile().getText()));
    }
    return message.replace("#loc", "").trim();
  }

  /** The tokens as the editor highlights them: its highlighter for the file type, layers included. */
  private void tokens(FileType type, VirtualFile virtualFile, String text) {
    Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
    EditorHighlighter editorHighlighter = ((EditorEx)EditorFactory.getInstance().createEditor(document, myHost.project)).getHighlighter();
    if (!(editorHighlighter instanceof LexerEditorHighlighter highlighter)) {
      myOut.println("no syntax highlighter for " + type.getName());
      return;
    }
    highlighter.setText(text);
    myOut.println("tokens:");
    HighlighterIterator iterator = highlighter.createIterator(0);
    for (int i = 0; !iterator.atEnd(); iterator.advance(), i++) {
      StringBuilder keys = new StringBuilder();
      for (TextAttributesKey key : highlighter.getTokenHighlights(i)) keys.append(' ').append(key.getExternalName());
      myOut.println("  " + iterator.getTokenType() + " '" + escape(text.substring(iterator.getStart(), iterator.getEnd())) + "'" + keys);
    }
  }

  private void tree(PsiElement element, int depth) {
    String name = element.getNode() != null ? String.valueOf(element.getNode().getElementType()) : element.toString();
    myOut.println("  ".repeat(depth) + name + (element.getTextRange() == null ? "" : " " + element.getTextRange())
                  + (element.getFirstChild() == null ? " '" + escape(element.getText()) + "'" : ""));
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) tree(child, depth + 1);
  }

  private int structure(String[] args) {
    PsiFile file = psiFile(args[0]);
    PsiStructureViewFactory factory = STRUCTURE.forLanguage(file.getLanguage());
    StructureViewBuilder builder = factory == null ? null : factory.getStructureViewBuilder(file);
    if (builder == null) {
      myOut.println("no structure view for " + file.getLanguage().getID());
      return 1;
    }
    // Both models get no editor, unlike the Structure tool window, which passes the one that is
    // open; a builder that reads it gets null.
    StructureViewModel model = builder instanceof TreeBasedStructureViewBuilder tree ? tree.createStructureViewModel(null)
                                                                                      : builder.createStructureView(null, myHost.project).getTreeModel();
    node(model, model.getRoot(), 0);
    return 0;
  }

  private void node(StructureViewModel model, TreeElement element, int depth) {
    ItemPresentation presentation = element.getPresentation();
    String location = presentation.getLocationString();
    myOut.println("  ".repeat(depth) + presentation.getPresentableText() + (location == null || location.isEmpty() ? "" : " (" + location + ")"));
    // as in the host's tree, a node that the model calls always a leaf does not expand
    if (model instanceof StructureViewModel.ElementInfoProvider info && element instanceof StructureViewTreeElement leaf && info.isAlwaysLeaf(leaf)) return;
    for (TreeElement child : element.getChildren()) node(model, child, depth + 1);
  }

  private int format(String[] args) {
    PsiFile file = psiFile(args[0]);
    if (LanguageFormatting.INSTANCE.forContext(file) == null) {
      myOut.println("no formatter for " + file.getLanguage().getID());
      return 1;
    }
    CodeStyleManager.getInstance(myHost.project).reformat(file);
    Document document = PsiDocumentManager.getInstance(myHost.project).getDocument(file);
    myOut.print(document.getText());
    if (Arrays.asList(args).contains("--write")) FileDocumentManager.getInstance().saveDocument(document);
    return 0;
  }

  private int resolve(String[] args) {
    PsiFile file = psiFile(args[0]);
    int offset = offset(file, args[1]);
    PsiElement element = file.findElementAt(offset);
    myOut.println("element: " + describe(element));
    PsiReference reference = TargetElementUtil.findReference(editor(file, offset), offset);
    if (reference == null) {
      myOut.println("no reference at " + offset);
      return 1;
    }
    myOut.println("reference: " + reference.getCanonicalText());
    PsiElement target = reference.resolve();
    ResolveResult[] targets = target == null && reference instanceof PsiPolyVariantReference poly ? poly.multiResolve(false) : ResolveResult.EMPTY_ARRAY;
    if (targets.length == 0) myOut.println("target: " + describe(target));
    for (ResolveResult result : targets) myOut.println("target: " + describe(result.getElement())); // several, as the host lists them to go to
    return 0;
  }

  private String describe(PsiElement element) {
    if (element == null) return "none";
    if (element instanceof PsiFileSystemItem item) return (item.isDirectory() ? "folder " : "file ") + projectPath(item.getVirtualFile());
    PsiFile file = element.getContainingFile();
    String where = file == null ? "" : " in " + file.getName() + " at " + element.getTextOffset();
    return (element.getNode() != null ? element.getNode().getElementType() : element) + " '" + escape(element.getText()) + "'" + where;
  }

  /** Lists the completion items at the caret; with an ITEM, chooses it as a person does and prints the changed file. */
  private int complete(String[] args) {
    PsiFile file = psiFile(args[0]);
    int offset = offset(file, args[1]);
    Editor editor = editor(file, offset);
    Map<LookupElement, PrefixMatcher> items = CompletionService.getCompletionService().performCompletion(file, offset, editor);
    if (args.length < 3) {
      for (LookupElement item : items.keySet()) myOut.println(item.getLookupString());
      return 0;
    }
    LookupElement chosen = items.keySet().stream().filter(item -> item.getLookupString().equals(args[2])).findFirst().orElse(null);
    if (chosen == null) {
      myOut.println("no completion item " + args[2]);
      return 1;
    }
    insert(chosen, items.get(chosen).getPrefix().length(), file, editor);
    myOut.print(editor.getDocument().getText());
    return 0;
  }

  /**
   * Inserts a chosen item as the host does on Enter, in a write command: its lookup string takes the place of the prefix
   * before the caret, the caret goes after it, and the item's insert handler runs; what it leaves for later runs after.
   */
  private void insert(LookupElement item, int prefixLength, PsiFile file, Editor editor) {
    Document document = editor.getDocument();
    int start = editor.getCaretModel().getOffset() - prefixLength;
    int end = start + item.getLookupString().length();
    OffsetMap offsets = new OffsetMap();
    offsets.addOffset(CompletionInitializationContext.START_OFFSET, start);
    offsets.addOffset(CompletionInitializationContext.SELECTION_END_OFFSET, end);
    offsets.addOffset(CompletionInitializationContext.IDENTIFIER_END_OFFSET, end);
    InsertionContext context = new InsertionContext(offsets, Lookup.NORMAL_SELECT_CHAR, new LookupElement[]{item}, file, editor,
                                                    document, myHost.project, end);
    WriteCommandAction.runWriteCommandAction(myHost.project, () -> {
      document.replaceString(start, start + prefixLength, item.getLookupString());
      PsiDocumentManager.getInstance(myHost.project).commitDocument(document);
      editor.getCaretModel().moveToOffset(end);
      item.handleInsert(context);
      PsiDocumentManager.getInstance(myHost.project).commitDocument(document);
    });
    // The later runnable runs at once, after the write command; the host posts it to the event
    // queue to run later.
    if (context.getLaterRunnable() != null) context.getLaterRunnable().run();
  }

  private int action(String[] args) {
    Map<String, Object> data = new HashMap<>();
    data.put(CommonDataKeys.PROJECT.getName(), myHost.project);
    // The first module, even for a file of another one; the host's editor gives the module of its
    // file. A folder's module replaces it below.
    data.put(LangDataKeys.MODULE.getName(), ModuleManager.getInstance(myHost.project).getModules()[0]);
    data.put(PlatformDataKeys.CONTEXT_COMPONENT.getName(), new javax.swing.JPanel());  // the focused component: the editor's, with a file
    VirtualFile folder = args.length > 1 && virtualFile(args[1]).isDirectory() ? virtualFile(args[1]) : null;
    List<Path> filesBefore = folder == null ? List.of() : filesUnder(madeIn(folder));
    List<Module> modulesBefore = Arrays.asList(ModuleManager.getInstance(myHost.project).getModules());
    if (folder != null) {
      folderData(data, folder, args.length > 2 ? args[2] : null, args.length > 3 ? args[3] : null);
    }
    else if (args.length > 1) {
      PsiFile file = psiFile(args[1]);
      String[] range = args.length > 2 ? args[2].split("-") : new String[]{"0"};
      int offset = offset(file, range[0]);
      Editor editor = editor(file, offset);
      if (range.length > 1) editor.getSelectionModel().setSelection(offset, offset(file, range[1]));
      data.put(CommonDataKeys.PSI_FILE.getName(), file);
      data.put(CommonDataKeys.VIRTUAL_FILE.getName(), file.getVirtualFile());
      data.put(CommonDataKeys.EDITOR.getName(), editor);
      // The leaf at the caret; in the host's editor this key gives the target element there (what
      // a reference at the caret resolves to, or the named element declared there).
      data.put(CommonDataKeys.PSI_ELEMENT.getName(), file.findElementAt(offset));
      data.put(PlatformDataKeys.CONTEXT_COMPONENT.getName(), editor.getContentComponent());
    }
    DataContext context = SimpleDataContext.getSimpleContext(data, null);
    AnAction registered = ActionManager.getInstance().getAction(args[0]);
    AnAction action = registered != null ? registered : fromMenus(args[0], context);
    if (action == null) {
      myOut.println("no action " + args[0]);
      return 1;
    }
    // No host place equals "standin", so an action that checks the place (a popup, the main menu)
    // takes it as none of them.
    AnActionEvent event = AnActionEvent.createFromDataContext("standin", action.getTemplatePresentation().clone(), context);
    int[] result = {0};
    myHost.application.withScreen(() -> result[0] = perform(args, action, event, folder, filesBefore, modulesBefore));
    return result[0];
  }

  /** An action that a menu registers as it opens (the Rails generators): the person opens the menus until one holds it. */
  private AnAction fromMenus(String id, DataContext context) {
    ActionManager manager = ActionManager.getInstance();
    for (String menuId : manager.getActionIdList("")) {
      if (!(manager.getAction(menuId) instanceof ActionGroup menu)) continue;
      AnActionEvent event = AnActionEvent.createFromDataContext("standin", menu.getTemplatePresentation().clone(), context);
      myHost.application.withScreen(() -> {
        menu.getChildren(event);  // opening it starts the loading of its items; the person waits and opens it again
        myHost.application.waitForPooledTasks(120_000);
        menu.getChildren(event);
      });
      if (manager.getAction(id) != null) return manager.getAction(id);
    }
    return null;
  }

  /** Performs the action with a person at the screen, or opens the group's menu; prints what it made or started. */
  private int perform(String[] args, AnAction action, AnActionEvent event, VirtualFile folder, List<Path> filesBefore, List<Module> modulesBefore) {
    if (action instanceof ActionGroup group) {
      // opening the menu starts the loading of its items in the background; the person waits for it and opens it again
      group.getChildren(event);
      myHost.application.waitForPooledTasks(120_000);
      menu(group, event, 0);
      return 0;
    }
    action.update(event);
    // Only being enabled is checked: an action that update hides still runs, though the host shows
    // it in no menu.
    if (!event.getPresentation().isEnabled()) {
      myOut.println("action " + args[0] + " is disabled here");
      return 1;
    }
    if (folder != null) {
      DialogWrapper.typeIntoNextDialog(args.length > 2 ? args[2] : null);
      DialogWrapper.chooseInNextDialog(args.length > 3 ? List.of(args[3]) : null);
      // the focus is in the project view on the folder: a dialog that the action opens finds the selection there
      javax.swing.JComponent view = (javax.swing.JComponent)event.getData(PlatformDataKeys.CONTEXT_COMPONENT);
      view.putClientProperty(com.intellij.ide.DataManager.CLIENT_PROPERTY_DATA_PROVIDER, (com.intellij.openapi.actionSystem.DataProvider)event.getDataContext()::getData);
      com.intellij.ide.DataManager.setFocusOwner(view);
    }
    int runs = RunContentManager.getInstance(myHost.project).getAllDescriptors().size();
    action.actionPerformed(event);
    myHost.application.waitForPooledTasks(120_000);
    com.intellij.ide.DataManager.setFocusOwner(null);
    DialogWrapper.typeIntoNextDialog(null);
    DialogWrapper.chooseInNextDialog(null);
    myOut.println("performed " + args[0]);
    var descriptors = RunContentManager.getInstance(myHost.project).getAllDescriptors();
    for (RunContentDescriptor started : descriptors.subList(runs, descriptors.size())) printRun(started); // what the action started
    if (folder != null) printMade(madeIn(folder), filesBefore, modulesBefore);
    else if (args.length > 1) myOut.print(PsiDocumentManager.getInstance(myHost.project).getDocument(psiFile(args[1])).getText());
    return 0;
  }


  /** The data of a folder selected in the project view: the folder, its directory in the view, its module, the answers to a new-file dialog. */
  private void folderData(Map<String, Object> data, VirtualFile folder, String name, String kind) {
    PsiDirectory directory = PsiManager.getInstance(myHost.project).findDirectory(folder);
    Module module = ModuleUtilCore.findModuleForFile(folder, myHost.project);
    if (module != null) data.put(LangDataKeys.MODULE.getName(), module);
    data.put(CommonDataKeys.VIRTUAL_FILE.getName(), folder);
    data.put(CommonDataKeys.VIRTUAL_FILE_ARRAY.getName(), new VirtualFile[]{folder});
    data.put(CommonDataKeys.PSI_ELEMENT.getName(), directory);
    data.put(LangDataKeys.IDE_VIEW.getName(), new IdeView() {
      @Override
      public PsiDirectory[] getDirectories() {
        return new PsiDirectory[]{directory};
      }

      @Override
      public PsiDirectory getOrChooseDirectory() {
        return directory;
      }
    });
    if (name != null) data.put(CreateFileFromTemplateAction.NEW_FILE_NAME.getName(), name);
    if (kind != null) data.put(CreateFileFromTemplateAction.NEW_FILE_KIND.getName(), kind);
  }

  private static List<Path> filesUnder(VirtualFile folder) {
    try (var files = Files.walk(Path.of(folder.getPath()))) {
      return files.toList();
    }
    catch (java.io.IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** What an action on a folder made in the project: each new file with its text, and each new module. */
  private void printMade(VirtualFile folder, List<Path> filesBefore, List<Module> modulesBefore) {
    for (Path path : filesUnder(folder)) {
      if (filesBefore.contains(path)) continue;
      VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(path.toString());
      if (ignored(folder, file)) continue;  // as the project view hides them (.git)
      myOut.println("--- " + projectPath(file) + (file.isDirectory() ? "/" : ""));
      Document document = file.isDirectory() ? null : FileDocumentManager.getInstance().getDocument(file);
      if (document != null) myOut.print(document.getText());  // a binary file has no text
    }
    for (Module module : ModuleManager.getInstance(myHost.project).getModules()) {
      if (modulesBefore.contains(module)) continue;
      myOut.print("new module " + module.getName() + ":");
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) myOut.print(" " + projectPath(root));
      myOut.println();
    }
  }

  /** Where an action on a folder makes files: anywhere in the project (a generator makes tests too), or in a folder outside it. */
  private VirtualFile madeIn(VirtualFile folder) {
    VirtualFile project = LocalFileSystem.getInstance().findFileByPath(myHost.project.getBasePath());
    return VfsUtilCore.isAncestor(project, folder, false) ? project : folder;
  }

  private static boolean ignored(VirtualFile folder, VirtualFile file) {
    for (VirtualFile in = file; in != null && !in.equals(folder); in = in.getParent()) {
      if (com.intellij.openapi.fileTypes.FileTypeManager.getInstance().isFileIgnored(in)) return true;
    }
    return false;
  }

  /**
   * Applies a quick fix of a problem that `open` lists: the inspection's on that line (from 1), its fix of that name or its first;
   * a name after the fix's is typed into the fix's dialog.
   */
  private int quickFix(String[] args) {
    PsiFile file = psiFile(args[1]);
    int line = Integer.parseInt(args[2]) - 1;
    for (PsiFile root : file.getViewProvider().getAllFiles()) {
      for (PluginXml.Entry entry : myHost.entries("com.intellij.localInspection")) {
        if (!args[0].equals(entry.get("shortName")) || !root.getLanguage().isKindOf(entry.get("language"))) continue;
        for (ProblemDescriptor problem : InspectionEngine.inspect(root, (LocalInspectionTool)myHost.instance(entry), true)) {
          if (problem.getLineNumber() != line) continue;
          for (LocalQuickFix fix : problem.getFixes()) {
            if (args.length > 3 && !args[3].equals(fix.getName())) continue;
            DialogWrapper.typeIntoNextDialog(args.length > 4 ? args[4] : null); // the name that a fix's dialog asks for (Rename's)
            editor(file, problem.getPsiElement().getTextOffset()); // the file is open in the editor, as where a person applies a fix
            if (fix.startInWriteAction()) WriteCommandAction.runWriteCommandAction(myHost.project, () -> fix.applyFix(myHost.project, problem));
            else CommandProcessor.getInstance().executeCommand(myHost.project, () -> fix.applyFix(myHost.project, problem), fix.getName(), null);
            PsiDocumentManager.getInstance(myHost.project).commitAllDocuments();
            myOut.print(PsiDocumentManager.getInstance(myHost.project).getDocument(file).getText());
            return 0;
          }
        }
      }
    }
    myOut.println("no " + args[0] + " problem on line " + args[2] + " with " + (args.length > 3 ? "the fix " + args[3] : "a fix"));
    return 1;
  }

  /** Invokes the registered intention of that class name at the caret, as a person does from the editor. */
  private int intention(String[] args) {
    PsiFile file = psiFile(args[1]);
    Editor editor = editor(file, offset(file, args[2]));
    for (PluginXml.Entry entry : myHost.entries("com.intellij.intentionAction")) {
      String className = entry.element.getElementsByTagName("className").item(0).getTextContent().trim();
      if (!className.endsWith("." + args[0])) continue;
      IntentionAction intention = (IntentionAction)Host.newInstance(Host.load(className), null);
      if (!intention.isAvailable(myHost.project, editor, file)) {
        myOut.println("intention " + args[0] + " is not available here");
        return 1;
      }
      if (intention.startInWriteAction()) WriteCommandAction.runWriteCommandAction(myHost.project, () -> intention.invoke(myHost.project, editor, file));
      else com.intellij.openapi.command.CommandProcessor.getInstance().executeCommand(myHost.project, () -> intention.invoke(myHost.project, editor, file), intention.getText(), null);
      myOut.print(editor.getDocument().getText());
      return 0;
    }
    myOut.println("no intention " + args[0]);
    return 1;
  }

  /**
   * Runs a refactoring of the file's language at the caret or on the selection; its dialog takes the given name and the
   * methods named after it (pull up and push down take no name: their words name the methods and where to), else keeps its own choice.
   */
  private int refactor(String[] args) {
    PsiFile file = psiFile(args[1]);
    String[] range = args[2].split("-");
    Editor editor = editor(file, offset(file, range[0]));
    if (range.length > 1) editor.getSelectionModel().setSelection(offset(file, range[0]), offset(file, range[1]));
    boolean named = !args[0].equals("pull-up") && !args[0].equals("push-down");
    String name = named && args.length > 3 ? args[3] : null;
    List<String> chosen = Arrays.asList(args).subList(Math.min(args.length, named ? 4 : 3), args.length);
    if (args[0].equals("rename")) return rename(file, editor, name);
    if (args[0].equals("inline")) return inline(file, editor);
    RefactoringSupportProvider provider = LanguageRefactoringSupport.INSTANCE.forLanguage(file.getLanguage());
    RefactoringActionHandler handler = provider == null ? null : switch (args[0]) {
      case "extract-method" -> provider.getExtractMethodHandler();
      case "introduce-variable" -> provider.getIntroduceVariableHandler();
      case "introduce-constant" -> provider.getIntroduceConstantHandler();
      case "introduce-field" -> provider.getIntroduceFieldHandler();
      case "introduce-parameter" -> provider.getIntroduceParameterHandler();
      case "pull-up" -> provider.getPullUpHandler();
      case "push-down" -> provider.getPushDownHandler();
      case "extract-module" -> provider.getExtractModuleHandler();
      case "extract-superclass" -> provider.getExtractSuperClassHandler();
      default -> null;
    };
    if (handler == null) {
      myOut.println("no " + args[0] + " refactoring for " + file.getLanguage().getID());
      return 1;
    }
    editor.getSettings().setVariableInplaceRenameEnabled(false); // no template to type in: names come through the dialogs
    DialogWrapper.typeIntoNextDialog(name);
    DialogWrapper.chooseInNextDialog(chosen.isEmpty() ? null : chosen);
    String before = editor.getDocument().getText();
    // The handler gets the project's context alone, not the editor's that the host's refactoring
    // action passes; a handler that reads the file or element from it finds none.
    handler.invoke(myHost.project, editor, file, SimpleDataContext.getProjectContext(myHost.project));
    DialogWrapper.typeIntoNextDialog(null);
    DialogWrapper.chooseInNextDialog(null);
    PsiDocumentManager.getInstance(myHost.project).commitAllDocuments();
    if (before.equals(editor.getDocument().getText())) {
      myOut.println(args[0] + " changed nothing");
      return 1;
    }
    myOut.print(editor.getDocument().getText());
    for (Document other : FileDocumentManager.getInstance().getUnsavedDocuments()) { // the other files that it changed
      if (other == editor.getDocument()) continue;
      myOut.println("--- " + FileDocumentManager.getInstance().getFile(other).getName());
      myOut.print(other.getText());
    }
    return 0;
  }

  /** Inlines the element at the caret through the first inline handler of its language that can. */
  private int inline(PsiFile file, Editor editor) {
    PsiElement element = TargetElementUtil.getInstance().findTargetElement(editor, TargetElementUtil.getInstance().getAllAccepted());
    for (InlineActionHandler handler : InlineActionHandler.EP_NAME.getExtensionList()) {
      if (element == null || !handler.isEnabledForLanguage(element.getLanguage()) || !handler.canInlineElement(element)) continue;
      handler.inlineElement(myHost.project, editor, element);
      PsiDocumentManager.getInstance(myHost.project).commitAllDocuments();
      myOut.print(editor.getDocument().getText());
      return 0;
    }
    myOut.println("nothing to inline here");
    return 1;
  }

  /** Renames the element at the caret and its references in the project, as the rename dialog does with a valid name. */
  private int rename(PsiFile file, Editor editor, String name) {
    PsiElement element = TargetElementUtil.getInstance().findTargetElement(editor, TargetElementUtil.getInstance().getAllAccepted());
    if (element == null) {
      myOut.println("nothing to rename here");
      return 1;
    }
    NamesValidator validator = NAMES.forLanguage(element.getLanguage());
    if (validator != null && (!validator.isIdentifier(name, myHost.project) || validator.isKeyword(name, myHost.project))) {
      myOut.println("'" + name + "' is not a valid name for " + (element instanceof PsiNamedElement named ? named.getName() : element.getText()));
      return 1;
    }
    // No RenamePsiElementProcessor takes part: the element is not substituted and no related
    // elements or automatic renamers are added, as the host's rename does. Strings, comments and
    // text occurrences are not searched.
    var usages = RenameUtil.findUsages(element, name, false, false, Map.of());
    WriteCommandAction.runWriteCommandAction(myHost.project, () -> RenameUtil.doRename(element, name, usages, myHost.project, null));
    PsiDocumentManager.getInstance(myHost.project).commitAllDocuments();
    java.util.Set<PsiFile> files = new java.util.LinkedHashSet<>();
    files.add(element.getContainingFile());
    for (var usage : usages) files.add(usage.getFile());
    for (PsiFile changed : files) {
      myOut.println("--- " + changed.getName());
      myOut.print(PsiDocumentManager.getInstance(myHost.project).getDocument(changed).getText());
    }
    return 0;
  }

  /** Shows a group's children as its menu would: the visible ones, nested groups indented. */
  private void menu(ActionGroup group, AnActionEvent event, int depth) {
    // Every nested group is shown indented, like a submenu; the host shows a group that is not a
    // popup inline among its parent's items.
    for (AnAction child : group.getChildren(event)) {
      if (child instanceof Separator) continue;
      AnActionEvent childEvent = AnActionEvent.createFromDataContext("standin", child.getTemplatePresentation().clone(), event.getDataContext());
      child.update(childEvent);
      if (!childEvent.getPresentation().isVisible()) continue;
      String description = childEvent.getPresentation().getDescription();
      myOut.println("  ".repeat(depth) + childEvent.getPresentation().getText() + (description == null ? "" : "  # " + description));
      if (child instanceof ActionGroup nested) menu(nested, childEvent, depth + 1);
    }
  }

  private int runConfiguration(String[] args) throws Exception {
    return runConfiguration(args, DefaultRunExecutor.getRunExecutorInstance());
  }

  private int runConfiguration(String[] args, Executor executor) throws Exception {
    ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(args[0]);
    if (type == null) {
      myOut.println("no run configuration type " + args[0]);
      return 1;
    }
    RunManager manager = RunManager.getInstance(myHost.project);
    // The type's first factory; for a type with several, the host lets the person choose.
    RunnerAndConfigurationSettings settings = manager.createConfiguration(args[0], type.getConfigurationFactories()[0]);
    for (String pair : Arrays.copyOfRange(args, 1, args.length)) {
      int eq = pair.indexOf('=');
      setProperty(settings.getConfiguration(), pair.substring(0, eq), pair.substring(eq + 1));
    }
    manager.addConfiguration(settings);
    ExecutionEnvironmentBuilder.create(executor, settings).buildAndExecute();
    var descriptors = RunContentManager.getInstance(myHost.project).getAllDescriptors();
    if (descriptors.isEmpty()) {
      myOut.println("nothing was started");
      return 1;
    }
    return printRun(descriptors.get(descriptors.size() - 1));
  }

  /** Waits for a run to end and prints its console, or its test results, and its exit code. */
  private int printRun(RunContentDescriptor descriptor) {
    descriptor.getProcessHandler().waitFor(120_000);
    if (descriptor.getExecutionConsole() instanceof ConsoleViewImpl console) myOut.print(console.getText());
    if (descriptor.getExecutionConsole() instanceof SMTRunnerConsoleView tests) tests.getResultsViewer().printResults(myOut);
    Integer exit = descriptor.getProcessHandler().getExitCode();
    myOut.println("exit code: " + exit);
    return exit == null ? 1 : exit;
  }

  /** Sets a property of a run configuration through its setter that takes a string, a boolean, an int, an enum constant or a module (by name). */
  private void setProperty(Object target, String name, String value) throws ReflectiveOperationException {
    String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (java.lang.reflect.Method method : target.getClass().getMethods()) {
      if (!method.getName().equals(setter) || method.getParameterCount() != 1) continue;
      Class<?> type = method.getParameterTypes()[0];
      if (type == String.class) method.invoke(target, value);
      else if (type == boolean.class) method.invoke(target, Boolean.parseBoolean(value));
      else if (type == int.class) method.invoke(target, Integer.parseInt(value));
      else if (type.isEnum()) method.invoke(target, enumConstant(type, value));
      else if (type == Module.class) method.invoke(target, ModuleManager.getInstance(myHost.project).findModuleByName(value));
      else continue;
      return;
    }
    throw new IllegalArgumentException("no setter " + setter + " on " + target.getClass().getName());
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object enumConstant(Class<?> type, String name) {
    return Enum.valueOf((Class<Enum>)type, name);
  }

  /** Runs one step; a failure is printed, and the command goes on. */
  private void step(String name, Runnable step) {
    try {
      step.run();
    }
    catch (RuntimeException | LinkageError e) {
      myOut.println(name + " failed: " + e);
    }
  }

  private static String escape(String text) {
    return text.replace("\n", "\\n").replace("\t", "\\t");
  }

  /**
   * Starts a run configuration under the Debug executor, with line breakpoints at the FILE:LINE arguments. At each pause
   * it prints where the program paused, its stack and the frame's variables, and lets it go on; when the session ends,
   * it prints the program's output, its test results (as run does) and exit code. A session attached to a program
   * elsewhere ends at the first pause.
   */
  private int debugConfiguration(String[] args) throws Exception {
    ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(args[0]);
    if (type == null) {
      myOut.println("no run configuration type " + args[0]);
      return 1;
    }
    RunManager manager = RunManager.getInstance(myHost.project);
    RunnerAndConfigurationSettings settings = manager.createConfiguration(args[0], type.getConfigurationFactories()[0]);
    for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
      int eq = arg.indexOf('=');
      if (eq < 0 && !addLineBreakpoint(arg)) return 1;
      if (eq >= 0) setProperty(settings.getConfiguration(), arg.substring(0, eq), arg.substring(eq + 1));
    }
    manager.addConfiguration(settings);
    ExecutionEnvironmentBuilder.create(DefaultDebugExecutor.getDebugExecutorInstance(), settings).buildAndExecute();
    XDebugSession session = XDebuggerManager.getInstance(myHost.project).getCurrentSession();
    if (session == null) {
      myOut.println("the debug session ended before the program paused");
      return 1;
    }
    // A program that the session started (a process here) goes on to its end; one that runs elsewhere, which the session
    // attached to, is left at its first pause.
    boolean started = session.getDebugProcess().getProcessHandler() instanceof OSProcessHandler;
    int pauses = 0;
    while (pausedOrEnded(session)) {
      printPause(session);
      pauses++;
      if (!started) {
        session.stop();
        return 0;
      }
      session.resume();
    }
    if (!session.isStopped()) {
      myOut.println("the program did not pause or end in time");
      session.stop();
      return 1;
    }
    if (pauses == 0) myOut.println("the program did not pause");
    RunContentDescriptor descriptor = session.getRunContentDescriptor();
    // A debugger with a console of its own shows the program's output in the first of its two consoles.
    Object console = descriptor.getExecutionConsole() instanceof DuplexConsoleView<?, ?> duplex ? duplex.getPrimaryConsoleView()
                                                                                                : descriptor.getExecutionConsole();
    if (console instanceof ConsoleViewImpl output) myOut.print(output.getText());
    if (console instanceof SMTRunnerConsoleView tests) tests.getResultsViewer().printResults(myOut);
    Integer exit = descriptor.getProcessHandler().getExitCode();
    myOut.println("exit code: " + exit);
    return pauses == 0 || exit == null ? 1 : exit;
  }

  /** Waits until the session pauses (true) or ends (false), for at most a minute (false). */
  private static boolean pausedOrEnded(XDebugSession session) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 60_000;
    while (!session.isSuspended() && !session.isStopped() && System.currentTimeMillis() < deadline) Thread.sleep(20);
    return session.isSuspended();
  }

  /** Prints where the session paused, the stack of the thread that paused and the variables of the current frame. */
  private void printPause(XDebugSession session) throws InterruptedException {
    XSourcePosition position = session.getCurrentPosition();
    myOut.println("paused at " + (position == null ? "an unknown place" : projectPath(position.getFile()) + ":" + (position.getLine() + 1)));
    XExecutionStack stack = session.getSuspendContext().getActiveExecutionStack();
    if (stack != null) {
      myOut.println(stack.getDisplayName());
      stack.computeStackFrames(0, new XExecutionStack.XStackFrameContainer() {
        @Override
        public void addStackFrames(List<? extends XStackFrame> frames, boolean last) {
          for (XStackFrame frame : frames) {
            XSourcePosition at = frame.getSourcePosition();
            myOut.println("  " + (at == null ? "?" : projectPath(at.getFile()) + ":" + (at.getLine() + 1)));
          }
        }

        @Override
        public void errorOccurred(String errorMessage) {
          myOut.println("  " + errorMessage);
        }
      });
    }
    if (session.getCurrentStackFrame() != null) printVariables(session.getCurrentStackFrame());
  }

  /** Prints the variables of a stack frame, each with its value's text, as its variables view shows them. */
  private void printVariables(XStackFrame frame) throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    frame.computeChildren(new XCompositeNode() {
      @Override
      public void addChildren(XValueChildrenList children, boolean last) {
        for (int i = 0; i < children.size(); i++) {
          XValueNodeImpl node = new XValueNodeImpl(children.getName(i), children.getValue(i));
          children.getValue(i).computePresentation(node, XValuePlace.TREE);
          TextRenderer text = new TextRenderer();
          if (node.getValuePresentation() != null) node.getValuePresentation().renderValue(text);
          myOut.println("  " + node.getName() + " = " + text.myText);
        }
        for (XValueGroup group : children.getTopGroups()) myOut.println("  " + group.getName());
        for (XValueGroup group : children.getBottomGroups()) myOut.println("  " + group.getName());
        if (last) done.countDown();
      }

      @Override
      public void tooManyChildren(int remaining) {
      }

      @Override
      public void setAlreadySorted(boolean alreadySorted) {
      }

      @Override
      public void setErrorMessage(String errorMessage) {
        myOut.println("  " + errorMessage);
        done.countDown();
      }

      @Override
      public boolean isObsolete() {
        return false;
      }
    });
    done.await(60, TimeUnit.SECONDS);
  }

  /** Puts a breakpoint of the first registered line breakpoint type that takes it at FILE:LINE (1-based). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private boolean addLineBreakpoint(String fileAndLine) {
    int colon = fileAndLine.lastIndexOf(':');
    VirtualFile file = virtualFile(fileAndLine.substring(0, colon));
    int line = Integer.parseInt(fileAndLine.substring(colon + 1)) - 1;
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (line < 0 || line >= document.getLineCount()) {
      myOut.println(noSuchLine(file.getName(), line + 1, document));
      return false;
    }
    for (Object type : myHost.extensions("com.intellij.xdebugger.breakpointType")) {
      if (type instanceof XLineBreakpointType lineType && lineType.canPutAt(file, line, myHost.project)) {
        XDebuggerManager.getInstance(myHost.project).getBreakpointManager()
          .addLineBreakpoint(lineType, file.getUrl(), line, lineType.createBreakpointProperties(file, line));
        return true;
      }
    }
    myOut.println("no breakpoint can be put at " + fileAndLine);
    return false;
  }

  private String projectPath(VirtualFile file) {
    Path base = Path.of(myHost.project.getBasePath());
    Path path = Path.of(file.getPath());
    return path.startsWith(base) ? base.relativize(path).toString() : path.toString();
  }

  /**
   * Lists the SDKs: the plug-in's SDK refreshers first look for those of their version managers, as at a project's opening
   * with a person at the screen (each one's initializeIfNecessary, refreshSDKs and onProjectOpened, the methods of the
   * interface that their extension point names); then the project's SDK, each module's, and every registered one, with
   * what its type saves of it (version, language level, ...) and its class roots (gem folders, load path, stubs).
   */
  private int sdks() {
    Class<?> refresherInterface = myHost.extensionClass("org.jetbrains.plugins.ruby.rubySdkRefresher");
    myHost.application.withScreen(() -> {
      // off the dispatch thread, as the project's opening runs them
      myHost.application.executeOnPooledThread(() -> {
        for (Object refresher : myHost.extensions("org.jetbrains.plugins.ruby.rubySdkRefresher")) {
          step("refresher " + refresher.getClass().getSimpleName(), () -> {
            try {
              refresherInterface.getMethod("initializeIfNecessary").invoke(refresher);
              refresherInterface.getMethod("refreshSDKs").invoke(refresher);
              refresherInterface.getMethod("onProjectOpened", Project.class).invoke(refresher, myHost.project);
            }
            catch (ReflectiveOperationException e) {
              throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
          });
        }
      });
      myHost.application.waitForPooledTasks(120_000);
    });
    myOut.println("project SDK: " + sdkName(ProjectRootManager.getInstance(myHost.project).getProjectSdk()));
    for (Module module : ModuleManager.getInstance(myHost.project).getModules()) {
      myOut.println("module " + module.getName() + " SDK: " + sdkName(ModuleRootManager.getInstance(module).getSdk()));
    }
    for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) {
      org.jdom.Element saved = new org.jdom.Element("additional");
      if (sdk.getSdkAdditionalData() != null) ((SdkType)sdk.getSdkType()).saveAdditionalData(sdk.getSdkAdditionalData(), saved);
      StringBuilder attributes = new StringBuilder();
      for (Object attribute : saved.getAttributes()) {
        attributes.append(' ').append(((org.jdom.Attribute)attribute).getName()).append('=').append(((org.jdom.Attribute)attribute).getValue());
      }
      myOut.println("SDK " + sdk.getName() + " (" + sdk.getSdkType().getName() + ") " + sdk.getHomePath() + attributes);
      for (String url : sdk.getRootProvider().getUrls(com.intellij.openapi.roots.OrderRootType.CLASSES)) myOut.println("  " + url);
    }
    return 0;
  }

  /**
   * Opens a registered settings page, by its display name or class name (or its provider's), as a person does: creates its
   * component, resets it from the stored settings, prints what its fields show, and applies it (OK).
   */
  private int settings(String[] args) throws Exception {
    for (String extension : new String[]{"com.intellij.projectConfigurable", "com.intellij.applicationConfigurable",
                                         "com.intellij.editorAppearanceConfigurable", "com.intellij.codeStyleSettingsProvider",
                                         "com.intellij.colorSettingsPage"}) {
      for (PluginXml.Entry entry : myHost.entries(extension)) {
        String className = Host.className(entry);
        Object registered = myHost.instance(entry);
        // code style and color pages are listed by the names that their providers give
        String listed = registered instanceof CodeStyleSettingsProvider provider ? provider.getConfigurableDisplayName()
                        : registered instanceof ColorSettingsPage colors ? colors.getDisplayName() : entry.get("displayName");
        if (!args[0].equals(listed) && !className.endsWith("." + args[0])) continue;
        // a page registered through its provider is made by it, when it can be shown
        if (registered instanceof ConfigurableProvider provider && !provider.canCreateConfigurable()) {
          myOut.println("settings page " + args[0] + " is not shown here");
          return 1;
        }
        UnnamedConfigurable page = registered instanceof ConfigurableProvider provider ? provider.createConfigurable()
          // a code style page shows the project's code style and applies to it; its preview formats with settings of its own
          : registered instanceof CodeStyleSettingsProvider provider ? provider.createSettingsPage(CodeStyle.getSettings(myHost.project), new CodeStyleSettings())
          : registered instanceof ColorSettingsPage colors ? new ColorSchemePage(colors) : (UnnamedConfigurable)registered;
        if (page == null) continue;
        myOut.println("settings page: " + (page instanceof Configurable named ? named.getDisplayName() : args[0]));
        myHost.application.withScreen(() -> {
          JComponent component = onEventThread(page::createComponent);  // UI is made and shown on the event thread
          onEventThread(() -> {
            page.reset();
            return null;
          });
          myHost.application.waitForPooledTasks(120_000);
          if (component != null) onEventThread(() -> {
            printFields(component, "  ");
            return null;
          });
        });
        if (page.isModified()) page.apply();
        myOut.println(page.isModified() ? "not applied" : "applied");
        page.disposeUIResources();
        return 0;
      }
    }
    myOut.println("no settings page " + args[0]);
    return 1;
  }

  private static <T> T onEventThread(java.util.concurrent.Callable<T> work) {
    java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(work);
    java.awt.EventQueue.invokeLater(task);
    try {
      return task.get();
    }
    catch (Exception e) {
      throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
    }
  }

  /** What a page's fields show: labels, check boxes and buttons, text, chosen items, list, tree and table rows. */
  private void printFields(java.awt.Component component, String indent) {
    if (!component.isVisible()) return;
    if (component instanceof JLabel label && label.getText() != null && !label.getText().isBlank()) myOut.println(indent + "label: " + label.getText());
    else if (component instanceof JCheckBox || component instanceof JRadioButton) {
      AbstractButton box = (AbstractButton)component;
      myOut.println(indent + (box.isSelected() ? "[x] " : "[ ] ") + box.getText());
    }
    else if (component instanceof AbstractButton button && button.getText() != null && !button.getText().isBlank()) myOut.println(indent + "button: " + button.getText());
    else if (component instanceof JTextComponent text) myOut.println(indent + "text: " + text.getText());
    else if (component instanceof JComboBox<?> combo) myOut.println(indent + "chosen: " + combo.getSelectedItem());
    else if (component instanceof JList<?> list) {
      for (int i = 0; i < list.getModel().getSize(); i++) myOut.println(indent + "item: " + list.getModel().getElementAt(i));
    }
    else if (component instanceof JTree tree) {
      for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
      for (int row = 0; row < tree.getRowCount(); row++) {
        javax.swing.tree.TreePath path = tree.getPathForRow(row);
        java.awt.Component cell = tree.getCellRenderer().getTreeCellRendererComponent(
          tree, path.getLastPathComponent(), false, tree.isExpanded(row), tree.getModel().isLeaf(path.getLastPathComponent()), row, false);
        myOut.println(indent + "  ".repeat(path.getPathCount() - 1) + "node: " + rendered(cell));
      }
    }
    else if (component instanceof JTable table) {
      for (int row = 0; row < table.getRowCount(); row++) {
        StringBuilder cells = new StringBuilder();
        for (int column = 0; column < table.getColumnCount(); column++) cells.append(column == 0 ? "" : " | ").append(table.getValueAt(row, column));
        myOut.println(indent + "row: " + cells);
      }
    }
    if (component instanceof java.awt.Container container && !(component instanceof JComboBox) && !(component instanceof JTextComponent)) {
      for (java.awt.Component child : container.getComponents()) printFields(child, indent);
    }
  }

  /** The text that a cell renderer's component shows. */
  private static String rendered(java.awt.Component cell) {
    if (cell instanceof JCheckBox box) return box.isVisible() ? (box.isSelected() ? "[x]" : "[ ]") : "";
    if (cell instanceof JLabel label) return label.getText();
    if (cell instanceof com.intellij.ui.SimpleColoredComponent colored) return colored.toString();
    StringBuilder text = new StringBuilder();
    if (cell instanceof java.awt.Container container) {
      for (java.awt.Component child : container.getComponents()) {
        String part = rendered(child);
        if (part != null && !part.isEmpty()) text.append(text.length() == 0 ? "" : " ").append(part);
      }
    }
    return text.toString();
  }

  /**
   * Shows a registered diagram as its provider builds it for a file, or for the class at an offset of it: the provider's
   * element manager finds its element in the data context of the file (an editor at the offset), the provider creates its
   * data model for it and refreshes it; prints each node's title and each edge, from source to target with its
   * relationship's name and labels.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private int diagram(String[] args) {
    myHost.extensions("com.intellij.diagram.Provider");  // each provider made is found by its id
    DiagramProvider provider = DiagramProvider.findByID(args[0]);
    if (provider == null) {
      myOut.println("no diagram provider " + args[0]);
      return 1;
    }
    PsiFile file = psiFile(args[1]);
    Map<String, Object> data = new HashMap<>();
    data.put(CommonDataKeys.PROJECT.getName(), myHost.project);
    Module module = ModuleUtilCore.findModuleForFile(file.getVirtualFile(), myHost.project);
    if (module != null) data.put(LangDataKeys.MODULE.getName(), module);
    data.put(CommonDataKeys.PSI_FILE.getName(), file);
    data.put(CommonDataKeys.VIRTUAL_FILE.getName(), file.getVirtualFile());
    if (args.length > 2) data.put(CommonDataKeys.EDITOR.getName(), editor(file, offset(file, args[2])));
    DiagramElementManager manager = provider.getElementManager();
    Object element = manager.findInDataContext(SimpleDataContext.getSimpleContext(data, null));
    if (element == null) {
      myOut.println("no element for a " + provider.getPresentableName() + " here");
      return 1;
    }
    DiagramDataModel model = provider.createDataModel(myHost.project, element, file.getVirtualFile(), null);
    if (model == null) {
      myOut.println("no " + provider.getPresentableName() + " for " + manager.getElementTitle(element));
      return 1;
    }
    model.refreshDataModel();
    myOut.println(provider.getPresentableName() + " of " + manager.getElementTitle(element) + ":");
    List<String> lines = new ArrayList<>();
    for (Object node : model.getNodes()) lines.add("node " + manager.getElementTitle(((DiagramNode)node).getIdentifyingElement()));
    for (Object edge : model.getEdges()) {
      DiagramEdge diagramEdge = (DiagramEdge)edge;
      DiagramRelationshipInfo relationship = diagramEdge.getRelationship();
      lines.add("edge " + manager.getElementTitle(diagramEdge.getSource().getIdentifyingElement()) + " -> "
                + manager.getElementTitle(diagramEdge.getTarget().getIdentifyingElement()) + ": " + relationship.getName()
                + (relationship.getLineType() == DiagramLineType.SOLID ? "" : ", " + relationship.getLineType().name().toLowerCase())
                + (relationship.getLabel() == null || relationship.getLabel().isEmpty() ? "" : ", '" + relationship.getLabel() + "'")
                + (relationship.getFromLabel() == null ? "" : ", from " + relationship.getFromLabel())
                + (relationship.getToLabel() == null || relationship.getToLabel().equals(relationship.getLabel()) ? "" : ", to " + relationship.getToLabel()));
    }
    lines.stream().sorted().forEach(line -> myOut.println("  " + line));
    model.dispose();
    return 0;
  }

  private static String sdkName(Sdk sdk) {
    return sdk == null ? "none" : sdk.getName();
  }

  /** Puts the parts of a value's text together as plain text. */
  private static final class TextRenderer implements XValuePresentation.XValueTextRenderer {
    final StringBuilder myText = new StringBuilder();

    @Override public void renderValue(String value) { myText.append(value); }
    @Override public void renderStringValue(String value) { myText.append(value); }
    @Override public void renderNumericValue(String value) { myText.append(value); }
    @Override public void renderKeywordValue(String value) { myText.append(value); }
    @Override public void renderValue(String value, TextAttributesKey key) { myText.append(value); }
    @Override public void renderStringValue(String value, String specialChars, int maxLength) { myText.append(value); }
    @Override public void renderComment(String comment) { myText.append(comment); }
    @Override public void renderSpecialSymbol(String symbol) { myText.append(symbol); }
    @Override public void renderError(String error) { myText.append(error); }
  }

  /**
   * Runs a configuration with the Coverage executor, as `run` does, and prints each measured file's code lines
   * (1-based) that ran and that did not. A run starts from no data: the configuration's old data file goes first.
   */
  private int coverage(String[] args) throws Exception {
    ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(args[0]);
    if (type != null) {
      RunConfigurationBase<?> configuration = (RunConfigurationBase<?>)RunManager.getInstance(myHost.project)
        .createConfiguration(args[0], type.getConfigurationFactories()[0]).getConfiguration();
      CoverageEnabledConfiguration settings = CoverageEnabledConfiguration.getOrCreate(configuration);
      if (settings != null && settings.getCoverageFilePath() != null) Files.deleteIfExists(Path.of(settings.getCoverageFilePath()));
    }
    CoverageDataManager coverage = CoverageDataManager.getInstance(myHost.project);
    coverage.chooseSuitesBundle(null);
    int exit = runConfiguration(args, CoverageExecutor.getInstance());
    if (coverage.getCurrentSuitesBundle() == null) {
      myOut.println("no coverage: the run was not measured");
      return 1;
    }
    CoverageSuite suite = coverage.getCurrentSuitesBundle().getSuites()[0];
    ProjectData data = suite.getCoverageData();
    if (data == null) {
      myOut.println("no coverage: no data in " + suite.getCoverageDataFileName());
      return 1;
    }
    for (ClassData file : data.getClasses().values()) {
      StringBuilder hit = new StringBuilder();
      StringBuilder notHit = new StringBuilder();
      for (Object line : file.getLines()) {
        if (line instanceof LineData lineData) {
          (lineData.getHits() > 0 ? hit : notHit).append(' ').append(lineData.getLineNumber());
        }
      }
      Path base = Path.of(myHost.project.getBasePath());
      Path path = Path.of(file.getName());
      myOut.println((path.startsWith(base) ? base.relativize(path) : path) + ": hit" + hit + "; not hit" + notHit);
    }
    return exit;
  }

  /**
   * Runs a configuration as `run` does, with the executor of the first profiler configuration (the Profile menu has one
   * for each), and prints the call tree that the profiler read from its output: each thread, then each frame under its
   * caller with the number of samples taken in it. A profiler.NAME=VALUE argument sets a setting of that profiler
   * configuration through its setter, as its settings page does (profiler.executablePath=PATH: the profiler program).
   */
  private int profile(String[] args) throws Exception {
    List<DefaultProfilerExecutorGroup.ProfilerExecutorSettings> profilers = DefaultProfilerExecutorGroup.Companion.getInstance().getRegisteredSettings();
    if (profilers.isEmpty()) {
      myOut.println("no profiler configuration");
      return 1;
    }
    DefaultProfilerExecutorGroup.ProfilerExecutorSettings profiler = profilers.get(0);
    List<String> runArgs = new ArrayList<>();
    for (String arg : args) {
      if (!arg.startsWith("profiler.")) runArgs.add(arg);
      else setProperty(profiler.getState(), arg.substring("profiler.".length(), arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
    }
    ProfilerToolWindowManager tabs = ProfilerToolWindowManager.getInstance(myHost.project);
    int before = tabs.getProfilerProcesses().size();
    int exit = runConfiguration(runArgs.toArray(new String[0]), profiler.getExecutor());
    List<ProfilerProcess<?>> processes = tabs.getProfilerProcesses();
    ProfilerState state = processes.size() > before ? processes.get(processes.size() - 1).getState() : null;
    if (state == null) {
      myOut.println("no profile: the run was not profiled");
      return 1;
    }
    if (!(state.getData() instanceof NewCallTreeOnlyProfilerData data)) {
      myOut.println("no profile: " + state.getError());
      return 1;
    }
    myOut.println("call tree:");
    if (data.getBuilder().getRoots().isEmpty()) myOut.println("  no samples");
    data.print(myOut);
    return exit;
  }

  /**
   * Opens the IRB console as its action does, types each line into the console's input and runs it with the console's
   * execute action, then ends the input (irb stops at its end) and prints the console.
   */
  private int console(String[] lines) throws Exception {
    int actionResult = action(new String[]{"org.jetbrains.plugins.ruby.console.RunIRBConsoleAction"});
    var descriptors = RunContentManager.getInstance(myHost.project).getAllDescriptors();
    if (actionResult != 0 || descriptors.isEmpty()
        || !(descriptors.get(descriptors.size() - 1).getExecutionConsole() instanceof LanguageConsoleImpl console)) {
      myOut.println("no console was started");
      return 1;
    }
    var handler = descriptors.get(descriptors.size() - 1).getProcessHandler();
    AnAction execute = Arrays.stream(console.createConsoleActions()).filter(a -> a instanceof ConsoleExecuteAction).findFirst().orElseThrow();
    for (String line : lines) {
      WriteCommandAction.runWriteCommandAction(myHost.project, () -> console.getEditorDocument().setText(line));
      execute.actionPerformed(AnActionEvent.createFromDataContext("standin", execute.getTemplatePresentation().clone(),
                                                                  SimpleDataContext.getProjectContext(myHost.project)));
    }
    handler.getProcessInput().close();
    if (!handler.waitFor(60_000)) handler.destroyProcess();
    handler.waitFor(10_000);
    myOut.print(console.getText());
    myOut.println("exit code: " + handler.getExitCode());
    return 0;
  }
}
