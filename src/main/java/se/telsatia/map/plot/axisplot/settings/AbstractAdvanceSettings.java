package se.telsatia.map.plot.axisplot.settings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import se.telsatia.map.common.RandomOutputStream;
import se.telsatia.map.datasetcontainer.matrix.AbstractDataMatrix;
import se.telsatia.map.plot.PlotInit;

/**
 * A dialog with more settings for a settings box: tabs of options, each option a radio button
 * with its own settings panel. OK applies the choice to the box.
 */
public abstract class AbstractAdvanceSettings extends JDialog {

	/** Radio buttons on the left, the chosen option's settings panel on the right. */
	public static class SettingsCardPanel extends JPanel {
		private final JPanel buttons = new JPanel(new GridLayout(0, 1));
		private final CardLayout cards = new CardLayout();
		private final JPanel panels = new JPanel(cards);
		private final ButtonGroup group = new ButtonGroup();
		private final Map<Integer, JRadioButton> options = new LinkedHashMap<>();

		public SettingsCardPanel() {
			super(new BorderLayout());
			JPanel left = new JPanel(new BorderLayout());
			left.add(buttons, BorderLayout.NORTH);
			add(left, BorderLayout.WEST);
			add(panels, BorderLayout.CENTER);
		}

		public void addRadioButton(String name, int type, AbstractSettingsPanel panel) {
			JRadioButton button = new JRadioButton(name);
			button.addActionListener(e -> cards.show(panels, String.valueOf(type)));
			group.add(button);
			buttons.add(button);
			panels.add(panel, String.valueOf(type));
			options.put(type, button);
			if (options.size() == 1) {
				button.setSelected(true);
			}
		}

		/** Selects the option of the type, when there is one. */
		public void setSelected(int type) {
			JRadioButton button = options.get(type);
			if (button != null) {
				button.setSelected(true);
				cards.show(panels, String.valueOf(type));
			}
		}

		/** The type of the selected option, or -1. */
		public int getSelected() {
			return options.entrySet().stream().filter(e -> e.getValue().isSelected()).mapToInt(Map.Entry::getKey).findFirst()
					.orElse(-1);
		}
	}

	protected final JTabbedPane settingsTabbed = new JTabbedPane();
	protected final SettingsCardPanel settingsCardPanel = new SettingsCardPanel();
	protected final AbstractPlotSettingsBox settingsBox;
	protected final PlotInit plotInit;

	public AbstractAdvanceSettings(String title, AbstractPlotSettingsBox settingsBox, PlotInit plotInit) {
		setTitle(title);
		setModal(true);
		this.settingsBox = settingsBox;
		this.plotInit = plotInit;
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			applyChanges();
			close();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> close());
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bar.add(ok);
		bar.add(cancel);
		add(settingsTabbed, BorderLayout.CENTER);
		add(bar, BorderLayout.SOUTH);
	}

	/** Shows the dialog with the box's current choice selected. */
	public void open() {
		synchronizeComboBox(plotInit.getMatrix(), settingsBox.getSelectedType(), 0);
		pack();
		setLocationRelativeTo(settingsBox);
		setVisible(true);
	}

	private void close() {
		cleanUpChild();
		dispose();
	}

	/** Writes the dialog's own settings. */
	public abstract void Save(RandomOutputStream outputStream) throws IOException;

	/** Shows the box's choice selectedType, for the matrix, on the tab. */
	public abstract void synchronizeComboBox(AbstractDataMatrix matrix, int selectedType, int currentTabbed);

	/** Passes the chosen settings to the box. */
	protected abstract void applyChanges();

	protected abstract void cleanUpChild();
}
