/*
 * Drives the Swing simulator. Two tests start it through Simulation.main, fill the characteristics
 * dialog by finding fields through their labels, press Finish and check which windows remain. Two
 * others build a SimulationWindow directly to check that control cycles follow the simulated clock
 * and that ClockThread scales its pulses. Swing work runs on the event thread through
 * invokeAndWait, and all windows are disposed before each test, so window counts see only that
 * test's windows.
 */
package steam.boiler.simulator;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import steam.boiler.control.SteamBoilerControlProgram;
import steam.boiler.model.PhysicalUnits;
import steam.boiler.util.Mailbox.Mode;
import steam.boiler.util.SteamBoilerCharacteristics;

class SimulationTest {

	/**
	 * Window.getWindows can still list disposed windows, so isDisplayable limits the result to
	 * windows still open.
	 */
	private static <T extends Window> List<T> open(Class<T> type) {
		return Arrays.stream(Window.getWindows()).filter(w -> w.isDisplayable() && type.isInstance(w)).map(type::cast)
				.toList();
	}

	/**
	 * The field beside the label with the given text, or the button with it.
	 */
	private static Component find(Container panel, String text) {
		// Depth-first search that assumes each label is directly followed by its field in the same
		// container, so components[i + 1] is that field.
		Component[] components = panel.getComponents();
		for (int i = 0; i != components.length; ++i) {
			if (components[i] instanceof JLabel label && text.equals(label.getText())) {
				return components[i + 1];
			} else if (components[i] instanceof JButton button && text.equals(button.getText())) {
				return button;
			}
			Component found = components[i] instanceof Container inner ? find(inner, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static SimulationCharacteristicsDialog start(String capacity, String level) throws Exception {
		Simulation.main(new String[0]);
		SimulationCharacteristicsDialog[] dialog = new SimulationCharacteristicsDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = open(SimulationCharacteristicsDialog.class).get(0);
			((JTextField) find(dialog[0], "Capacity (litres): ")).setText(capacity);
			((JTextField) find(dialog[0], "Initial Level (litres): ")).setText(level);
			((JComboBox<?>) find(dialog[0], "Number of Pumps: ")).setSelectedItem("6");
		});
		return dialog[0];
	}

	private static void finish(SimulationCharacteristicsDialog dialog) throws Exception {
		// If the button's action throws, invokeAndWait passes the exception to the caller wrapped
		// in InvocationTargetException.
		SwingUtilities.invokeAndWait(((JButton) find(dialog, "Finish"))::doClick);
	}

	@BeforeEach
	void closeWindows() {
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
	}

	@Test
	void finishOpensTheWindowOfTheTypedBoiler() throws Exception {
		SimulationCharacteristicsDialog dialog = start("800", "700");
		finish(dialog);
		assertFalse(dialog.isDisplayable());
		List<SimulationWindow> windows = open(SimulationWindow.class);
		assertEquals(1, windows.size());
		// 6 comes from the combo box and 700 from the initial level field, so the window reflects
		// what was typed rather than DEFAULT.
		assertEquals(6, windows.get(0).units.getNumberOfPumps());
		assertEquals(700, windows.get(0).units.getBoiler().getWaterLevel());
	}

	@Test
	void finishWithAFieldThatIsNoNumberKeepsTheDialog() throws Exception {
		SimulationCharacteristicsDialog dialog = start("800", "");
		// An empty level field makes Finish throw, and the dialog is expected to stay open with no
		// simulation window created.
		assertThrows(InvocationTargetException.class, () -> finish(dialog));
		assertTrue(dialog.isDisplayable());
		assertTrue(open(SimulationWindow.class).isEmpty());
	}

	@Test
	void aControlCycleRunsEveryFiveSeconds() throws Exception {
		PhysicalUnits units = new PhysicalUnits.Template(SteamBoilerCharacteristics.DEFAULT).construct();
		SimulationWindow[] window = new SimulationWindow[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new SimulationWindow(units,
				SteamBoilerCharacteristics.DEFAULT, SteamBoilerControlProgram::new));
		// After 4000 ms no cycle has run and the mode is still null. The next 1000 ms makes 5000,
		// and the first cycle sets INITIALISATION and opens pump 0.
		window[0].clock(4000);
		assertNull(units.getMode());
		window[0].clock(1000);
		assertEquals(Mode.INITIALISATION, units.getMode());
		assertTrue(units.getPump(0).isOpen());
	}

	@Test
	void theClockAdvancesTimeByItsDelayTimesItsMultiplier() throws Exception {
		BlockingQueue<Integer> pulses = new LinkedBlockingQueue<>();
		SimulationWindow[] window = new SimulationWindow[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new SimulationWindow(
				new PhysicalUnits.Template(SteamBoilerCharacteristics.DEFAULT).construct(),
				SteamBoilerCharacteristics.DEFAULT, SteamBoilerControlProgram::new) {
			@Override
			public void clock(int milliseconds) {
				// Only calls from the thread named below are recorded, so clock calls from any
				// other thread never reach the queue.
				if (Thread.currentThread().getName().equals("test clock")) {
					pulses.add(milliseconds);
				}
			}
		});
		// A delay of 10 times a multiplier of 5 should give pulses of 50 ms. take blocks until the
		// first pulse, and the daemon flag keeps the thread from holding the JVM open.
		ClockThread clock = new ClockThread(10, 5, window[0]);
		clock.setName("test clock");
		clock.setDaemon(true);
		clock.start();
		assertEquals(50, pulses.take());
	}
}
