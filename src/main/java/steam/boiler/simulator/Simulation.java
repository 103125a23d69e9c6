package steam.boiler.simulator;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import steam.boiler.control.SteamBoilerControlProgram;

/**
 * Starts the simulator: the dialog configures a boiler, then the control program
 * runs it in a simulation window.
 */
public final class Simulation {

	/**
	 * Opens the configuration dialog.
	 *
	 * @param args ignored.
	 */
	public static void main(String[] args) {
		// Swing components are created on the event dispatch thread. Closing the dialog disposes
		// it without exiting the program.
		SwingUtilities.invokeLater(() -> new SimulationCharacteristicsDialog(SteamBoilerControlProgram::new)
				.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE));
	}

	private Simulation() {
	}
}
