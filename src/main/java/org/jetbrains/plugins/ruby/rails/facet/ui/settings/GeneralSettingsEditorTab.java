/*
 * A read-only facet settings tab that shows a facet's Rails application root path under a bold
 * caption. It has nothing to edit, so it never reports changes, and apply, reset and dispose do
 * nothing.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui.settings;

import com.intellij.facet.ui.FacetEditorTab;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;

public class GeneralSettingsEditorTab extends FacetEditorTab {
	/**
	 * The facet whose configuration supplies the displayed path.
	 */
	private final BaseRailsFacet myFacet;

	public GeneralSettingsEditorTab(BaseRailsFacet facet) {
		myFacet = facet;
	}

	@Nls
	@Override
	public String getDisplayName() {
		return RBundle.message("rails.facet.settings.tab.general.title");
	}

	@NotNull
	@Override
	public JComponent createComponent() {
		JPanel panel = new JPanel(new BorderLayout());
		JLabel railsHomePathCaption = new JLabel(RBundle.message("rails.facet.settings.tab.general.railsHomePath.caption"));
		railsHomePathCaption.setFont(railsHomePathCaption.getFont().deriveFont(Font.BOLD));
		panel.add(railsHomePathCaption, BorderLayout.NORTH);
		// The path is read once, when the component is created, so later configuration changes
		// appear only after the component is rebuilt.
		panel.add(new JLabel(myFacet.getConfiguration().getRailsApplicationRootPath()),
				  BorderLayout.SOUTH);

		// Placing the panel in the NORTH slot of another BorderLayout keeps the labels at the top
		// instead of stretching them to fill the tab.
		JPanel result = new JPanel(new BorderLayout());
		result.add(panel, BorderLayout.NORTH);
		return result;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public void apply() {
	}

	@Override
	public void reset() {
	}

	@Override
	public void disposeUIResources() {
	}
}
