/*
 * Static helpers that carry values between Swing controls and rake or Capistrano run
 * configurations for Rails tasks. The init methods fill the controls' models. The preselect and
 * set methods then copy saved values from a configuration back into those controls, so they must
 * run after the models exist. The apply methods write the user's choices back into the
 * configuration's environment map or parameters. The sentinel entries "Default", the Capistrano
 * default stage and LATEST_MIGRATION each stand for "no value", so applying them removes the
 * variable or stores null instead of writing the sentinel text.
 */
package org.jetbrains.plugins.ruby.tasks.rake.task.special;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.ui.StartupUiUtil;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationParser;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.OptionTraceConfigurationParams;
import org.jetbrains.plugins.ruby.tasks.capistrano.CapistranoUtil;
import org.jetbrains.plugins.ruby.tasks.capistrano.actions.CapistranoStagedActionPanel;
import org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration.CapistranoRunConfigurationParams;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

/**
 * Holds only static methods; the private constructor prevents instances.
 */
public class TaskUIUtil {
    final static Logger LOG = Logger.getInstance(TaskWithVersionPanel.class);
    /**
     * Combo box entry meaning "no VERSION variable"; it is inserted into the migration list and
     * recognized again when applying.
     */
    final static String LATEST_MIGRATION = "latest migration";

    private TaskUIUtil() {
    }

    /**
     * Only Capistrano configurations carry a stage; for any other configuration the combo box is
     * left untouched. A null stored stage is shown as the default stage, the reverse of
     * applyTaskStageInfo.
     */
    public static void setStageFromRunConfiguration(AbstractRubyRunConfiguration configuration, JComboBox combobox) {
        if (configuration instanceof CapistranoRunConfigurationParams){
            String stage = ((CapistranoRunConfigurationParams) configuration).getStage();
            if (stage != null){
                combobox.setSelectedItem(stage);
            } else {
                combobox.setSelectedItem(CapistranoStagedActionPanel.DEFAULT_STAGE);
            }
        }
    }

    /**
     * The selected item is expected to be a migration file name whose version is the text before
     * its first underscore. For example "20200101120000_create_users.rb" puts
     * VERSION=20200101120000. A null combo box, an empty selection or the latest-migration
     * sentinel removes VERSION so the task migrates to the newest one.
     */
    public static void applyMigrationVersionInfo(@NotNull Map<String, String> envs, @Nullable JComboBox railsDBVersionCB) {
        String itemText = railsDBVersionCB == null ? null : railsDBVersionCB.getSelectedItem().toString();
        if (StringUtil.isEmpty(itemText) || itemText.equals(LATEST_MIGRATION)) {
            envs.remove("VERSION");
            return;
        }
        int migrationSeparator = itemText.indexOf('_');
        // The underscore must exist and must not be the first character, otherwise there is no
        // version prefix to take.
        LOG.assertTrue(migrationSeparator > 0, itemText);
        envs.put("VERSION", itemText.substring(0, migrationSeparator));
    }

    /**
     * The step text is copied as typed, with no numeric check; a null field or empty text removes
     * STEP from the map.
     */
    public static void applyMigrationStepInfo(@NotNull Map<String, String> envs, @Nullable JTextField railsDBStepTF) {
        String  itemText = railsDBStepTF == null ?  null : railsDBStepTF.getText();
        if (StringUtil.isEmpty(itemText)) {
            envs.remove("STEP");
            return;
        }
        envs.put("STEP", itemText);
    }

    /**
     * "Default" means the task should run with no explicit environment, so RAILS_ENV is removed
     * rather than set to that word. Any other selection is cast to String and stored.
     */
    public static void applyTaskEnvironmentInfo(Map<String, String> envs, JComboBox railsEnvironmentCB){
        final Object item = railsEnvironmentCB.getSelectedItem();
        if (!("Default".equals(item))){
            envs.put("RAILS_ENV", (String)item);
        } else {
            envs.remove("RAILS_ENV");
        }
    }

    /**
     * The default stage is saved as null, which setStageFromRunConfiguration turns back into the
     * default entry.
     */
    public static void applyTaskStageInfo(CapistranoRunConfigurationParams config, JComboBox stagesCB){
        final Object item = stagesCB.getSelectedItem();
        config.setStage(CapistranoStagedActionPanel.DEFAULT_STAGE.equals(item) ? null : (String)item);
    }

    public static void applyTraceOptionInfo(@NotNull OptionTraceConfigurationParams conf, @NotNull JCheckBox enableTraceCB) {
        conf.setOptionTrace(enableTraceCB.isSelected());
    }

    /**
     * A null or empty description hides the pane instead of leaving an empty area; the label font
     * is applied in both cases.
     */
    public static void initTaskDescLabel_Component(@Nullable String taskDescription, @NotNull JTextPane taskDescLabel) {
        taskDescLabel.setFont(StartupUiUtil.getLabelFont());
        if (!StringUtil.isEmpty(taskDescription)) {
            taskDescLabel.setText(taskDescription);
        } else {
            taskDescLabel.setVisible(false);
        }
    }

    /**
     * Builds the model with "Default" at index 0 followed by the module's environments, e.g.
     * [development, test] becomes [Default, development, test]. The environment is then taken from
     * the full task command when one is given there, otherwise "Default" is selected.
     */
    public static void initRailsEnvsCB_Component(@Nullable String taskFullCmd, @NotNull JComboBox railsEnvironmentCB, @Nullable Module module) {
        String[] envTypes= RailsUtil.getAllEnvironments(module);
        final Object[] envs = new Object[envTypes.length+1];
        envs[0] = "Default";
        System.arraycopy(envTypes, 0, envs, 1, envTypes.length);

        railsEnvironmentCB.setModel(new DefaultComboBoxModel(envs));
        final String customizedRailsEnv = RailsUtil.getCustomizedRailsEnvironmentFor(taskFullCmd);
        railsEnvironmentCB.setSelectedItem(customizedRailsEnv == null ? "Default" : customizedRailsEnv);
    }

    @NotNull
    public static List<String> getStagesWithDefault(@NotNull Module module){
        final List<String> stages = CapistranoUtil.getStages(module);
        stages.add(0, CapistranoStagedActionPanel.DEFAULT_STAGE);
        return stages;
    }

    /**
     * Replaces the combo box model with the stages, default stage first; taskName is not used.
     */
    public static void initCapistranoStages_Component(@Nullable String taskName, @NotNull JComboBox capistranoStagesCB,
                                                      @NotNull Module module) {
        final List<String> stages = getStagesWithDefault(module);

        if (!stages.isEmpty()){
            capistranoStagesCB.setModel(new DefaultComboBoxModel(stages.toArray()));
        }
    }

    /**
     * Lists every Ruby file directly in the migrations root that matches the migration name
     * template, plus the latest-migration sentinel. The whole list is sorted by plain string
     * order, sentinel included.
     */
    public static void initRailsDBVersionCB_Component(@NotNull Module module, @Nullable String fullCommand, @Nullable VirtualFile context,
                                                      @NotNull JComboBox railsDBVersionCB) {
        List<String> items = new ArrayList<String>();
        items.add(LATEST_MIGRATION);
        final VirtualFile migrationsRoot = RailsUtil.getMigrationsRoot(module);
        if (migrationsRoot != null) {
            for (VirtualFile file : migrationsRoot.getChildren()) {
                if ((RubyVirtualFileScanner.isRubyFile(file)) &&
                   (MigrationParser.matchesToMigrationFileNameTemplate(file))) {
                    items.add(file.getName());
                }
            }
        }
        Collections.sort(items);
        railsDBVersionCB.setModel(new DefaultComboBoxModel(ArrayUtilRt.toStringArray(items)));

        // Latest migration is the default choice; a specific file is preselected only when the
        // action was started from a migration file.
        railsDBVersionCB.setSelectedItem(LATEST_MIGRATION);
        // For plain db:migrate the context file is ignored and the latest migration stays
        // selected.
        if (!"db:migrate".equals(fullCommand)) {
            if (context != null) {
                if (MigrationParser.matchesToMigrationFileNameTemplate(context)) {
                    final VirtualFile parentFolder = context.getParent();
                    assert parentFolder != null;
                    // The context file is preselected only if it lies directly in the migrations
                    // root, the same folder the list was built from, so the item exists in the
                    // model.
                    if (parentFolder.equals(RailsUtil.getMigrationsRoot(module))) {
                        railsDBVersionCB.setSelectedItem(context.getName());
                    }
                }
            }
        }
    }

    /**
     * Starts the step count at one.
     */
    public static void initRailsDBStepTF_Component(@NotNull JTextField railsDBStepRF) {
        railsDBStepRF.setText("1");
    }

    /**
     * Selects the item whose text begins with the saved VERSION. The loop does not stop at the
     * first match, so when several items share the prefix the last one in sorted order stays
     * selected. Without a saved VERSION the current selection is kept.
     */
    public static void preselectVersionFromConfiguration(@NotNull RakeRunConfiguration configuration, @NotNull JComboBox railsDBVersionCB) {
        final String versionNumber = configuration.getEnvs().get("VERSION");
        if (versionNumber != null) {
            final int count = railsDBVersionCB.getItemCount();
            for (int i = 0; i < count; i++) {
                Object item = railsDBVersionCB.getItemAt(i);
                final String itemStr = item.toString();
                if (itemStr.startsWith(versionNumber)) {
                    railsDBVersionCB.setSelectedItem(item);
                }
            }
        }
    }

    /**
     * Only overwrites the field when STEP was saved, so the default from
     * initRailsDBStepTF_Component otherwise remains.
     */
    public static void preselectStepFromConfiguration(@NotNull RakeRunConfiguration configuration, @NotNull JTextField railsDBStepTF) {
        final String versionNumber = configuration.getEnvs().get("STEP");
        if (versionNumber != null) {
            railsDBStepTF.setText(versionNumber);
        }
    }

    public static void preselectVersionAndSetEnvironmentFrom(@NotNull RakeRunConfiguration configuration,
                                                             @NotNull JComboBox railsDBVersionCB,
                                                             @NotNull JComboBox railsEnvironmentCB) {
        preselectVersionFromConfiguration(configuration, railsDBVersionCB);
        setEnvFromRunConfiguration(configuration, railsEnvironmentCB);
    }

    /**
     * The saved value is lowercased before selection, so "Production" selects "production". A
     * missing RAILS_ENV, or an IllegalArgumentException from the combo box, selects "Default".
     */
    public static void setEnvFromRunConfiguration(@NotNull RakeRunConfiguration configuration,
                                                  @NotNull JComboBox railsEnvironmentCB) {
        final String railsEnv = configuration.getEnvs().get("RAILS_ENV");
        if (railsEnv != null) {
            try{
                railsEnvironmentCB.setSelectedItem(StringUtil.toLowerCase(railsEnv));
            } catch (IllegalArgumentException e){
                railsEnvironmentCB.setSelectedItem("Default");
            }
        } else {
            railsEnvironmentCB.setSelectedItem("Default");
        }
    }

    public static void setTraceOptionFromRunConfiguration(@NotNull OptionTraceConfigurationParams configuration,
                                                             @NotNull JCheckBox enableTraceCB) {
        enableTraceCB.setSelected(configuration.isOptionTraceEnabled());
    }

    /**
     * Only descriptions longer than 50 characters constrain the panel; a null description counts
     * as length 0.
     */
    public static void setPanelSizeRestrictions(String taskDescription, JTextPane taskDescPane, JPanel contentPane){
        //limit panel width if description is too long
        final int length = taskDescription == null ? 0 : taskDescription.length();
        if (length > 50){
            final int averageCharWidth = taskDescPane.getFontMetrics(taskDescPane.getFont()).charWidth('n');
            // Width is 50 widths of 'n' plus 20 pixels of padding, e.g. an 'n' 7 pixels wide gives
            // 370. The height of -1 is passed with it in the preferred size.
            final int panelWidth = 50 * averageCharWidth + 20;
            contentPane.setPreferredSize(new Dimension(panelWidth, -1));
        }

    }

}
