package steam.boiler.simulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.eclipse.jdt.annotation.NonNull;

import steam.boiler.model.LevelSensorModels;
import steam.boiler.model.PhysicalUnits;
import steam.boiler.model.PumpControllerModels;
import steam.boiler.model.PumpModels;
import steam.boiler.model.SteamBoilerController;
import steam.boiler.model.SteamBoilerModels;
import steam.boiler.model.SteamSensorModels;
import steam.boiler.util.SteamBoilerCharacteristics;

public class SimulationCharacteristicsDialog extends JDialog {
	private static final String CAPACITY_LABEL = "Capacity (litres): ";
	private static final String EVACUATION_LABEL = "Evacuation (litres/s): ";
	private static final String INIT_LEVEL_LABEL = "Initial Level (litres): ";
	private static final String MIN_NORMAL_LABEL = "Min Normal (litres): ";
	private static final String MAX_NORMAL_LABEL = "Max Normal (litres): ";
	private static final String MIN_LIMIT_LABEL = "Min Limit (litres): ";
	private static final String MAX_LIMIT_LABEL = "Max Limit (litres): ";
	private static final String MAX_STEAM_LABEL = "Max Steam (litres/s):";
	private static final String PUMP_CAPACITY_LABEL = "Default Capacity (litres/s):";
	private static final String NUMBER_PUMPS_LABEL = "Number of Pumps: ";
	private static final String STEAM_BOILER_LABEL = "Steam Boiler: ";
	private static final String LEVEL_SENSOR_LABEL = "Level Sensor: ";
	private static final String STEAM_SENSOR_LABEL = "Steam Sensor: ";
	private static final String DEFAULT_PUMP_LABEL = "Default Pump: ";
	private static final String DEFAULT_CONTROLLER_LABEL = "Default Controller: ";

	private final Function<@NonNull SteamBoilerCharacteristics, SteamBoilerController> factory;

	private @NonNull SteamBoilerCharacteristics characteristics = SteamBoilerCharacteristics.DEFAULT;
	private HashMap<String, JTextField> fields = new HashMap<>();
	private HashMap<String, JComboBox<String>> combos = new HashMap<>();

	public SimulationCharacteristicsDialog(Function<@NonNull SteamBoilerCharacteristics, SteamBoilerController> factory) {
		// The dialog has no owner frame.
		super((JFrame) null, "Configure Simulation");
		this.factory = factory;
		// Construct the frame body
		this.setLayout(new BorderLayout());
		JPanel center = new JPanel();
		center.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		// Zero rows with two columns lets the four option groups wrap into a grid two groups wide.
		center.setLayout(new GridLayout(0, 2));
		// Construct several panels
		addBoilerOptions(center);
		addWaterLevelOptions(center);
		addSteamOptions(center);
		addPumpOptions(center);
		// Construct button panel
		JPanel south = new JPanel();
		addButtons(south);
		this.add(center, BorderLayout.CENTER);
		this.add(south, BorderLayout.SOUTH);
		// Finally, display the window
		this.pack();
		// Constructing the dialog is enough to show it, since the constructor makes it visible
		// itself.
		this.setVisible(true);
	}

	/**
	 * Add the necessary buttons along the bottom.
	 *
	 * @param panel
	 */
	private void addButtons(JComponent panel) {
		JButton next = new JButton("Next");
		JButton cancel = new JButton(new AbstractAction("Cancel") {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Cancel closes the dialog without building characteristics or a simulation
				// window.
				dispose();
			}
		});
		JButton finish = new JButton(new AbstractAction("Finish") {
			@Override
			public void actionPerformed(ActionEvent event) {
				finishDialog();
			}
		});
		panel.add(cancel);
		panel.add(finish);
	}

	/**
	 * Add options relating to the Boiler itself, such as its capacity, work
	 * evacuation rate, etc. These are somewhat vague because, of course, models
	 * of boiler are almost unlimited -- but we'll import what we have.
	 *
	 * @param panel
	 */
	private void addBoilerOptions(JComponent panel) {
		JPanel subpanel = createGroup(panel, "Boiler Characteristics");
		// Defaults come from SteamBoilerCharacteristics.DEFAULT, because the field initialiser has
		// already run when the constructor builds these panels.
		addDoubleField(subpanel, 0, 0, CAPACITY_LABEL, characteristics.getCapacity());
		addDoubleField(subpanel, 0, 1, EVACUATION_LABEL, characteristics.getEvacuationRate());
		addComboBox(subpanel, 0, 2, STEAM_BOILER_LABEL, 0, toComboLabels(SteamBoilerModels.ALL));
	}

	/**
	 * Add similar options for the Water Level, such as its range, etc.
	 *
	 * @param panel
	 */
	private void addWaterLevelOptions(JComponent panel) {
		JPanel subpanel = createGroup(panel, "Water Level");
		// The initial level starts at 0 and is not part of the characteristics. It is applied
		// later by pumping water into the constructed boiler.
		addDoubleField(subpanel, 0, 1, INIT_LEVEL_LABEL, 0);
		addDoubleField(subpanel, 0, 2, MIN_NORMAL_LABEL, characteristics.getMinimalNormalLevel());
		addDoubleField(subpanel, 0, 3, MAX_NORMAL_LABEL, characteristics.getMaximalNormalLevel());
		addDoubleField(subpanel, 0, 4, MIN_LIMIT_LABEL, characteristics.getMinimalLimitLevel());
		addDoubleField(subpanel, 0, 5, MAX_LIMIT_LABEL, characteristics.getMaximalLimitLevel());
		addComboBox(subpanel, 0, 6, LEVEL_SENSOR_LABEL, 0, toComboLabels(LevelSensorModels.ALL));
	}

	/**
	 * Add similar options for the steam, such as the maximum steam rate.
	 *
	 * @param panel
	 */
	private void addSteamOptions(JComponent panel) {
		JPanel subpanel = createGroup(panel, "Steam");
		addDoubleField(subpanel, 0, 6, MAX_STEAM_LABEL, characteristics.getMaximualSteamRate());
		addComboBox(subpanel, 0, 1, STEAM_SENSOR_LABEL, 0, toComboLabels(SteamSensorModels.ALL));
	}

	/**
	 * Add similar options for the pumps, such as the number of pumps, their
	 * flow-rates, etc.
	 *
	 * @param panel
	 */
	private void addPumpOptions(JComponent panel) {
		JPanel subpanel = createGroup(panel, "Pumps & Controllers");
		// Index 3 preselects "4" pumps. The labels must stay numeric, because finishDialog parses
		// the selection with Integer.parseInt.
		addComboBox(subpanel, 0, 0, NUMBER_PUMPS_LABEL, 3, "1", "2", "3", "4", "5", "6");
		// The single capacity shown is taken from pump 0. On finish it is applied to every pump.
		addDoubleField(subpanel, 0, 1, PUMP_CAPACITY_LABEL, characteristics.getPumpCapacity(0));
		addComboBox(subpanel, 0, 2, DEFAULT_PUMP_LABEL, 0, toComboLabels(PumpModels.ALL));
		addComboBox(subpanel, 0, 3, DEFAULT_CONTROLLER_LABEL, 0, toComboLabels(PumpControllerModels.ALL));
	}

	/**
	 * Add a labeled text field to the panel at the given location. The field
	 * itself is added to a map which is then used extract as the configuration
	 * when the finish button is clicked.
	 *
	 * @param panel
	 * @param x
	 * @param y
	 * @param label
	 * @param defaultValue
	 */
	private void addDoubleField(JComponent panel, int x, int y, String label, double defaultValue) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.anchor = GridBagConstraints.WEST;
		JLabel labelUI = new JLabel(label);
		panel.add(labelUI, c);
		JTextField field = new JTextField(10);
		field.setText(Double.toString(defaultValue));
		c.gridx = x + 1;
		panel.add(field, c);
		// Only the height is capped, at the preferred height, so the field can stretch sideways
		// but not vertically.
		field.setMaximumSize(new Dimension(Integer.MAX_VALUE, field.getPreferredSize().height));
		// Fields are keyed by their label text. Each label must be unique and must match the
		// constant later passed to extractField, or that lookup finds no field.
		fields.put(label, field);
	}

	/**
	 * Add a labeled combo box to he panel at the given location. As with labeled
	 * text fields, this is added to a field which can be extracted when the
	 * finish button is pressed.
	 *
	 * @param panel
	 * @param x
	 * @param y
	 * @param label
	 * @param choices
	 */
	private void addComboBox(JComponent panel, int x, int y, String label, int index, String... choices) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.anchor = GridBagConstraints.WEST;
		JLabel labelUI = new JLabel(label);
		panel.add(labelUI, c);
		JComboBox<String> field = new JComboBox<>(choices);
		field.setSelectedIndex(index);
		c.gridx = x + 1;
		panel.add(field, c);
		// Combos are keyed by label in the same way as text fields, so labels must not collide
		// across the two groups' lookups.
		combos.put(label, field);
	}

	/**
	 * Construct a grouped panel. The idea here is that we want to visually group
	 * related items together. We might have separate groups for the pumps,
	 * water levels, etc. All we do here is create a panel (of the appropriate
	 * size) which has, on it, a given title.
	 *
	 * @param panel The outer panel to which this group goes.
	 * @param label The label for the panel
	 * @return
	 */
	private JPanel createGroup(JComponent panel, String label) {
		// Construct the outer panel
		JPanel outer = new JPanel();
		TitledBorder border = BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY, 1, true),
				label, TitledBorder.LEFT, TitledBorder.CENTER);
		// Construct inner panel (which contains the stuff for this panel)
		JPanel inner = new JPanel();
		Border innerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
		// Setup
		outer.setBorder(border);
		inner.setBorder(innerBorder);
		inner.setLayout(new GridBagLayout());
		outer.add(inner);
		panel.add(outer);
		// Done, return inner panel
		return inner;
	}

	/**
	 * Finish the dialog by extracting all the configuration information as
	 * entered by the user. This is then used to construct a new simulation view.
	 */
	private void finishDialog() {
		// First, extract base stuff from dialog
		double capacity = extractField(CAPACITY_LABEL, fields);
		double evacuation = extractField(EVACUATION_LABEL, fields);
		double minNormal = extractField(MIN_NORMAL_LABEL, fields);
		double maxNormal = extractField(MAX_NORMAL_LABEL, fields);
		double minLimit = extractField(MIN_LIMIT_LABEL, fields);
		double maxLimit = extractField(MAX_LIMIT_LABEL, fields);
		double maxSteam = extractField(MAX_STEAM_LABEL, fields);
		int numPumps = Integer.parseInt(extractComboString(NUMBER_PUMPS_LABEL, combos));
		double pumpCapacity = extractField(PUMP_CAPACITY_LABEL, fields);
		// Update characteristics model
		characteristics = characteristics.setCapacity(capacity);
		characteristics = characteristics.setEvacuationRate(evacuation);
		characteristics = characteristics.setNormalLevelRange(minNormal, maxNormal);
		characteristics = characteristics.setLimitLevelRange(minLimit, maxLimit);
		characteristics = characteristics.setMaximalSteamRate(maxSteam);
		characteristics = characteristics.setNumberOfPumps(numPumps, pumpCapacity);
		// This has a side-effect of resetting all capacities.
		for (int i = 0; i != numPumps; ++i) {
			characteristics = characteristics.setPumpCapacity(i, pumpCapacity);
		}
		// Now, construct Physical Units model
		PhysicalUnits units = constructPhysicalUnitsModel();
		// Finally, construct the simulation window
		new SimulationWindow(units,characteristics,this.factory);
		// Done
		this.dispose();
	}

	private PhysicalUnits constructPhysicalUnitsModel() {
		// The template reads the characteristics updated in finishDialog, so this must run after
		// those updates.
		PhysicalUnits.Template t = new PhysicalUnits.Template(characteristics);
		t.setSteamBoilerModel(extractComboModel(STEAM_BOILER_LABEL,SteamBoilerModels.ALL, combos));
		t.setDefaultPumpModel(extractComboModel(DEFAULT_PUMP_LABEL,PumpModels.ALL, combos));
		t.setDefaultControllerModel(extractComboModel(DEFAULT_CONTROLLER_LABEL,PumpControllerModels.ALL, combos));
		t.setLevelSensorModel(extractComboModel(LEVEL_SENSOR_LABEL,LevelSensorModels.ALL, combos));
		t.setSteamSensorModel(extractComboModel(STEAM_SENSOR_LABEL,SteamSensorModels.ALL, combos));
		PhysicalUnits physicalUnits = t.construct();
		double level = extractField(INIT_LEVEL_LABEL, fields);
		// ensure it has pumped in the initial water
		physicalUnits.getBoiler().pumpInWater(level);
		return physicalUnits;
	}

	/**
	 * Labels keep the order of the class array, so a combo index of 0 selects the first model
	 * listed.
	 */
	private static String[] toComboLabels(Class<?>[] classes) {
		String[] labels = new String[classes.length];
		for(int i=0;i!=labels.length;++i) {
			labels[i] = classes[i].getSimpleName();
		}
		return labels;
	}

	/**
	 * Extract a double-valued field from the given map of fields.
	 *
	 * @param key
	 * @param fields
	 * @return
	 */
	private double extractField(String key, Map<String, JTextField> fields) {
		String value = fields.get(key).getText();
		// Text that is not a number throws NumberFormatException. In finishDialog this happens
		// before dispose(), so the dialog stays open and no window is built.
		return Double.parseDouble(value);
	}

	private String extractComboString(String key, Map<String, JComboBox<String>> combos) {
		return (String) combos.get(key).getSelectedItem();
	}

	/**
	 * The selected label is mapped back to a class by simple name. This works because
	 * toComboLabels built the labels from those same names. If two classes share a simple name,
	 * the first one always wins.
	 */
	private <T>Class<T> extractComboModel(String key, Class<T>[] classes, Map<String, JComboBox<String>> combos) {
		String model = extractComboString(key, combos);
		for(int i=0;i!=classes.length;++i) {
			if(model.equals(classes[i].getSimpleName())) {
				return classes[i];
			}
		}
		// Reached only if the selected text matches no class's simple name in the given array.
		throw new IllegalArgumentException("invalid combo selection!?");
	}
}
