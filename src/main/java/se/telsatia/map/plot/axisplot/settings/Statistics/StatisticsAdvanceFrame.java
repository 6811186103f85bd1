/*
 * Builds a dialog for choosing a statistics type, offering a "None" option plus one radio option,
 * with its own settings panel, per statistics entry found in the settings combo box.
 * synchronizeComboBox copies a combo selection into the radio panel, and applyChanges passes the
 * chosen type back to the settings box.
 */
package se.telsatia.map.plot.axisplot.settings.Statistics;

import java.io.IOException;

import javax.swing.JLabel;

import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.common.swing.ComboItem;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.plot.PlotInit;
import se.telsatia.map.plot.axisplot.settings.AbstractAdvanceSettings;
import se.telsatia.map.plot.axisplot.settings.AbstractPlotSettingsBox;
import se.telsatia.map.plot.axisplot.settings.AbstractSettingsPanel;
import se.telsatia.map.plot.axisplot.settings.ComboBoxStatistics;

public class StatisticsAdvanceFrame extends AbstractAdvanceSettings {

	public StatisticsAdvanceFrame(AbstractPlotSettingsBox settingsBox,
			PlotInit plotInit) {
		super("Advanced Statistics Settings", settingsBox, plotInit);
		
		settingsTabbed.addTab("Statistics", settingsCardPanel);

		AbstractSettingsPanel nonePanel = new NonePanel();

		// Statistics type 2 means no statistics
		settingsCardPanel.addRadioButton( "None", 2,
				nonePanel);

		// Runs after "None" is registered, so the statistics options follow it.
		addExternStatistics();
	}

	@Override
	public void Save(RandomOutputStream outputStream) throws IOException {

	}

	@Override
	public void synchronizeComboBox(AbstractDataMatrix matrix, int selectedType,
			int currentTabbed) {
		settingsCardPanel.setSelected(selectedType);
	}

	@Override
	protected void applyChanges() {
		// Yields the type number registered with the selected radio button, such as 2 for "None".
		int val = settingsCardPanel.getSelected();
		settingsBox.setSelected(val, 0);
	}

	@Override
	protected void cleanUpChild() {

	}

	private void addExternStatistics() {
		// The cast throws ClassCastException if the settings box is not a ComboBoxStatistics.
		ComboBoxStatistics sb = (ComboBoxStatistics) settingsBox;
		for (int i = 0; i < sb.getItemCount(); i++) {
			Object o = sb.getItemAt(i);
			// Entries that are not ComboItems wrapping AbstractStatisticsInfo get no radio option.
			if (o instanceof ComboItem) {
				Object item = ((ComboItem) o).getObject();
				if (item instanceof AbstractStatisticsInfo) {
					AbstractStatisticsInfo si = (AbstractStatisticsInfo)item;
					// Keyed by getType(), the value applyChanges later reads back.
					settingsCardPanel.addRadioButton( si.toNiceString(),
							si.getType(), si.createSettingsPanel());
				}
			}
		}
	}
	
	private class NonePanel extends AbstractSettingsPanel {
		public NonePanel() {
			centerPanel.add(new JLabel("No statistics"));
		}
	}
}
