/*
 * Tests the control program in two ways. End to end, it puts water in a boiler built from the
 * default models and drives a simulation window's clock until the units report a mode, then checks
 * the level over further cycles. Directly, it feeds one cycle of messages to a fresh program and
 * reads the mode it sends.
 */
package steam.boiler.control;

import static org.junit.jupiter.api.Assertions.*;
import static steam.boiler.util.Mailbox.MessageKind.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import steam.boiler.model.PhysicalUnits;
import steam.boiler.simulator.SimulationWindow;
import steam.boiler.util.Mailbox.Message;
import steam.boiler.util.Mailbox.Mode;
import steam.boiler.util.SteamBoilerCharacteristics;
import steam.boiler.util.UnboundedMailbox;

class SteamBoilerControlProgramTest {

	/**
	 * Opens a simulation window on a boiler with the given initial level, and runs
	 * control cycles until the units are in the given mode.
	 */
	private static SimulationWindow runUntil(PhysicalUnits units, SteamBoilerCharacteristics characteristics,
			double level, Mode mode) throws Exception {
		// The boiler starts empty, so this sets the starting level; pumpInWater clamps it to
		// between 0 and the capacity.
		units.getBoiler().pumpInWater(level);
		SimulationWindow[] window = new SimulationWindow[1];
		// The window is built on the Swing event thread, and invokeAndWait returns only once it
		// exists; the one-element array carries it out of the lambda.
		SwingUtilities.invokeAndWait(
				() -> window[0] = new SimulationWindow(units, characteristics, SteamBoilerControlProgram::new));
		// Each clock(5000) equals CYCLE_MILLISECONDS, so it runs exactly one control cycle; at
		// most 100 cycles run before the assertion.
		for (int i = 0; i != 100 && units.getMode() != mode; ++i) {
			window[0].clock(5000);
		}
		assertEquals(mode, units.getMode());
		return window[0];
	}

	@Test
	void keepsTheLevelInTheNormalRange() throws Exception {
		SteamBoilerCharacteristics[] boilers = { SteamBoilerCharacteristics.DEFAULT,
				SteamBoilerCharacteristics.DEFAULT.setNumberOfPumps(6, 6.0), SteamBoilerCharacteristics.DEFAULT };
		double[] levels = { 0, 0, 450 };
		for (int b = 0; b != boilers.length; ++b) {
			PhysicalUnits units = new PhysicalUnits.Template(boilers[b]).construct();
			SimulationWindow window = runUntil(units, boilers[b], levels[b], Mode.NORMAL);
			assertFalse(units.getBoiler().isValveOpen());
			// 36 cycles of 5 seconds make three simulated minutes, each checked.
			for (int i = 0; i != 36; ++i) {
				window.clock(5000);
				assertEquals(Mode.NORMAL, units.getMode());
				assertTrue(Math.abs(units.getBoiler().getWaterLevel() - 250) <= 50, "level " + units.getBoiler().getWaterLevel());
			}
		}
	}

	@Test
	void stopsAtTheMinimalLimit() throws Exception {
		SteamBoilerCharacteristics onePump = SteamBoilerCharacteristics.DEFAULT.setNumberOfPumps(1, 4.0);
		PhysicalUnits units = new PhysicalUnits.Template(onePump).construct();
		runUntil(units, onePump, 0, Mode.EMERGENCY_STOP);
		// runUntil stops clocking at EMERGENCY_STOP, and PhysicalUnits.clock lets no time pass
		// once stopped, so this is the level at the stop.
		double level = units.getBoiler().getWaterLevel();
		assertTrue(level <= 100 && level > 70, "level " + level);
	}

	@Test
	void stopsOnSteamWhileWaitingOrAMissingLevel() {
		SteamBoilerControlProgram program = new SteamBoilerControlProgram(SteamBoilerCharacteristics.DEFAULT);
		UnboundedMailbox incoming = new UnboundedMailbox(0);
		UnboundedMailbox outgoing = new UnboundedMailbox(0);
		incoming.send(new Message(STEAM_BOILER_WAITING));
		incoming.send(new Message(LEVEL, 250));
		incoming.send(new Message(STEAM, 1));
		program.clock(incoming, outgoing);
		// The program sends its mode last in each cycle; here steam reported while waiting forces
		// the stop.
		assertEquals(new Message(Mode.EMERGENCY_STOP), outgoing.read(outgoing.size() - 1));
		program = new SteamBoilerControlProgram(SteamBoilerCharacteristics.DEFAULT);
		incoming.clearAll();
		outgoing.clearAll();
		incoming.send(new Message(STEAM_BOILER_WAITING));
		// With no LEVEL message, find returns null and clock stops the program before initialise
		// runs.
		incoming.send(new Message(STEAM, 0));
		program.clock(incoming, outgoing);
		assertEquals(new Message(Mode.EMERGENCY_STOP), outgoing.read(outgoing.size() - 1));
	}
}
