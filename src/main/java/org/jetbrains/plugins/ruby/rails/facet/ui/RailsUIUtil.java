/*
 * Static helpers for the Rails app-generation wizard. They set up an editable template combo box
 * with a Ruby-file browse button, keep its list of entered templates, and write that list to
 * RailsApplicationSettings. They also pick which JavaScript library choices to offer for a given
 * Rails version. customizeTemplateSelector must run before the other template methods: it installs
 * the listeners and the mutable model that updateComboModel casts to. saveTemplateSettings reads
 * the combo's current entries back into the same settings field that setup loads from.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.ui.TextComponentAccessor;
import com.intellij.openapi.util.Comparing;
import com.intellij.ui.ComboboxWithBrowseButton;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.MutableComboBoxModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsApplicationSettings;
import org.jetbrains.plugins.ruby.rails.facet.ui.wizard.RailsWizardSettingsHolder;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;

public class RailsUIUtil
{
	/**
	 * Choices offered for versions older than Rails 5.1. The lists are immutable, so callers of
	 * getKnownJavaScriptLibraries can't alter these shared constants.
	 */
	public static final List<RailsWizardSettingsHolder.RailsJavaScriptLibrary> RAILS_JAVASCRIPT_FRAMEWORKS = ContainerUtil.
			 <RailsWizardSettingsHolder.RailsJavaScriptLibrary>immutableList(RailsWizardSettingsHolder.RailsJavaScriptLibrary.JQUERY,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.PROTOTYPE,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.REACT,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.SKIP);

	/**
	 * Choices for Rails 5.1: DEFAULT replaces jQuery and Prototype, and Vue and Angular are added.
	 */
	public static final List<RailsWizardSettingsHolder.RailsJavaScriptLibrary> RAILS_5_1_JAVASCRIPT_FRAMEWORKS = ContainerUtil.
			 <RailsWizardSettingsHolder.RailsJavaScriptLibrary>immutableList(RailsWizardSettingsHolder.RailsJavaScriptLibrary.DEFAULT,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.REACT,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.VUE,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.ANGULAR,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.SKIP);

	/**
	 * Choices for Rails 5.2 and higher: the 5.1 list plus Elm and Stimulus, with SKIP kept last.
	 */
	public static final List<RailsWizardSettingsHolder.RailsJavaScriptLibrary> RAILS_5_2_JAVASCRIPT_FRAMEWORKS = ContainerUtil.
			 <RailsWizardSettingsHolder.RailsJavaScriptLibrary>immutableList(RailsWizardSettingsHolder.RailsJavaScriptLibrary.DEFAULT,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.REACT,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.VUE,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.ANGULAR,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.ELM,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.STIMULUS,
					 RailsWizardSettingsHolder.RailsJavaScriptLibrary.SKIP);

	private RailsUIUtil()
	{
	}

	/**
	 * Makes the combo editable so a template can be typed as well as browsed to. Attaches the
	 * browse dialog and the listener that records new entries, then loads the saved templates as
	 * the model.
	 */
	public static void customizeTemplateSelector(ComboboxWithBrowseButton template)
	{
		template.getComboBox().setEditable(true);

		// The browse dialog accepts a single file of the Ruby file type.
		final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor(RubyFileType.RUBY);

		template.addBrowseFolderListener(RBundle.message("module.rails.generateapp.template.select"), RBundle.message("module.rails.generateapp.template.description"), null, descriptor, new TextComponentAccessor<JComboBox>()
		{
			// Reads the combo's selected item and maps no selection to an empty string for the
			// browse dialog.
			public String getText(JComboBox component)
			{
				String result = (String) component.getSelectedItem();
				return result != null ? result : "";
			}

			// After a file is chosen, selects its path and adds it to the list if it is not
			// already there.
			public void setText(JComboBox component, @NotNull String text)
			{
				component.setSelectedItem(text);
				updateComboModel(component);
			}
		});

		final JComboBox combo = template.getComboBox();

		// Every action on the combo, such as confirming typed text, records the current value in
		// the list.
		combo.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				updateComboModel(combo);
			}
		});

		// Runs last, so the saved list replaces whatever model the combo had before.
		setUpTemplatesFromSavedSettings(template);
	}

	/**
	 * Builds a fresh model from the saved template array and selects its first entry, or an empty
	 * string when nothing is saved.
	 */
	private static void setUpTemplatesFromSavedSettings(final ComboboxWithBrowseButton template)
	{
		final String[] templates = RailsApplicationSettings.getInstance().wizardRailsFacetTemplates;
		template.getComboBox().setModel(new DefaultComboBoxModel(templates));
		template.getComboBox().setSelectedItem(templates.length > 0 ? templates[0] : "");
	}

	/**
	 * Adds the selected value at the top of the list unless it is already present, null, or the
	 * not-supported marker. For example, list [a.rb] with b.rb typed becomes [b.rb, a.rb], and
	 * typing a.rb again leaves it unchanged. The cast relies on the mutable model installed by
	 * setUpTemplatesFromSavedSettings.
	 */
	private static void updateComboModel(final JComboBox combo)
	{
		MutableComboBoxModel model = (MutableComboBoxModel) combo.getModel();

		String value = (String) combo.getSelectedItem();

		if (value != null)
		{
			for (int i = 0; i < model.getSize(); i++)
			{
				if (value.equals(model.getElementAt(i)))
				{
					return;
				}
			}
		}

		if (isValidTemplateItem(value))
		{
			model.insertElementAt(value, 0);
		}
	}

	/**
	 * An entry counts only if it is non-null and differs from the localized not-supported message.
	 */
	private static boolean isValidTemplateItem(String element)
	{
		return element != null && !isNotSupportedTemplateString(element);
	}

	/**
	 * True only when the text exactly equals the localized not-supported message.
	 */
	public static boolean isNotSupportedTemplateString(final String currentText)
	{
		return Comparing.strEqual(RBundle.message("module.rails.generateapp.template.not.supported"), currentText);
	}

	/**
	 * Stores the selected value first, then the model entries in order, dropping invalid entries
	 * and duplicates. For example, model [a, b] with b selected is saved as [b, a], and a
	 * selection already in the model is not stored twice.
	 */
	public static void saveTemplateSettings(ComboboxWithBrowseButton template)
	{
		JComboBox comboBox = template.getComboBox();

		RailsApplicationSettings settings = RailsApplicationSettings.getInstance();

		ComboBoxModel model = comboBox.getModel();
		Collection<String> templates = new ArrayList<String>();

		String element = (String) comboBox.getSelectedItem();
		if (isValidTemplateItem(element) && !templates.contains(element))
		{
			templates.add(element);
		}

		for (int i = 0; i < model.getSize(); i++)
		{
			element = (String) model.getElementAt(i);
			if (isValidTemplateItem(element) && !templates.contains(element))
			{
				templates.add(element);
			}
		}

		settings.wizardRailsFacetTemplates = ArrayUtilRt.toStringArray(templates);
	}

	/**
	 * The 5.2 test runs before the 5.1 test. A version that passes neither gets the pre-5.1 list.
	 */
	public static List<RailsWizardSettingsHolder.RailsJavaScriptLibrary> getKnownJavaScriptLibraries(@NotNull String railsVersion) {
		if (RailsUtil.isRails52OrHigher(railsVersion))
		{
			return RAILS_5_2_JAVASCRIPT_FRAMEWORKS;
		} else if (RailsUtil.isRails_5_1_OrHigher(railsVersion))
		{
			return RAILS_5_1_JAVASCRIPT_FRAMEWORKS;
		} else
		{
			return RAILS_JAVASCRIPT_FRAMEWORKS;
		}
	}


	public interface RailsVersionComponent
	{
		boolean isClosed();

		void setRailsVersion(@Nullable String version);
	}
}
