/*
 * Exercises PhysicalUnits built from the first model of each kind. Tests push commands in through
 * a mailbox with receive, read the units' reports out with transmit, and advance simulated time
 * with clock. They then check the boiler's water level, the order of the reported messages and the
 * mode. Each helper call uses a fresh UnboundedMailbox, so messages from one exchange never carry
 * into the next.
 */
package steam.boiler.model;

import static org.junit.jupiter.api.Assertions.*;
import static steam.boiler.util.Mailbox.MessageKind.*;

import org.junit.jupiter.api.Test;

import steam.boiler.util.Mailbox.Message;
import steam.boiler.util.Mailbox.Mode;
import steam.boiler.util.SteamBoilerCharacteristics;
import steam.boiler.util.UnboundedMailbox;

class PhysicalUnitsTest {

	/**
	 * Picks index 0 of each ALL array, so every test runs against the same boiler, sensors, pumps
	 * and controllers.
	 */
	private static PhysicalUnits construct() {
		PhysicalUnits.Template template = new PhysicalUnits.Template(SteamBoilerCharacteristics.DEFAULT);
		template.setSteamBoilerModel(SteamBoilerModels.ALL[0]);
		template.setLevelSensorModel(LevelSensorModels.ALL[0]);
		template.setSteamSensorModel(SteamSensorModels.ALL[0]);
		template.setDefaultPumpModel(PumpModels.ALL[0]);
		template.setDefaultControllerModel(PumpControllerModels.ALL[0]);
		return template.construct();
	}

	private static void receive(PhysicalUnits units, Message... messages) {
		UnboundedMailbox mailbox = new UnboundedMailbox(0);
		for (Message message : messages) {
			mailbox.send(message);
		}
		units.receive(mailbox);
	}

	private static UnboundedMailbox transmit(PhysicalUnits units) {
		UnboundedMailbox mailbox = new UnboundedMailbox(0);
		units.transmit(mailbox);
		return mailbox;
	}

	/**
	 * Traces the bounds: 100 litres plus pump 1 for 10000 ms gives 140. After VALVE the level
	 * falls, reaches 0 after 60000 ms and stays there rather than going negative. Pumping 1000
	 * litres into the empty boiler stops at 500.
	 */
	@Test
	void levelFollowsPumpsSteamAndValveWithinBounds() {
		PhysicalUnits units = construct();
		units.getBoiler().pumpInWater(100);
		receive(units, new Message(OPEN_PUMP, 1, false));
		units.clock(10000);
		assertEquals(140, units.getBoiler().getWaterLevel(), 1e-9);
		receive(units, new Message(VALVE), new Message(PROGRAM_READY));
		units.clock(10000);
		assertEquals(130, units.getBoiler().getWaterLevel(), 1e-9);
		transmit(units);
		units.clock(1000);
		assertEquals(119, units.getBoiler().getWaterLevel(), 1e-9);
		units.clock(60000);
		assertEquals(0, units.getBoiler().getWaterLevel());
		receive(units, new Message(VALVE), new Message(CLOSE_PUMP, 1, false));
		units.getBoiler().pumpInWater(1000);
		assertEquals(500, units.getBoiler().getWaterLevel());
		units.clock(1000);
		assertEquals(490, units.getBoiler().getWaterLevel(), 1e-9);
	}

	/**
	 * With the default four pumps a waiting cycle has 11 messages: STEAM_BOILER_WAITING, LEVEL,
	 * STEAM, then 4 PUMP_STATE and 4 PUMP_CONTROL_STATE. The units keep reporting waiting until
	 * PROGRAM_READY arrives, and a later running cycle has 10 messages without
	 * PHYSICAL_UNITS_READY.
	 */
	@Test
	void messagesOfACycleAndEmergencyStop() {
		PhysicalUnits units = construct();
		units.getBoiler().pumpInWater(50);
		receive(units, new Message(OPEN_PUMP, 3, false));
		UnboundedMailbox waiting = transmit(units);
		assertEquals(11, waiting.size());
		assertEquals(new Message(STEAM_BOILER_WAITING), waiting.read(0));
		assertEquals(new Message(LEVEL, 50), waiting.read(1));
		assertEquals(new Message(STEAM, 0), waiting.read(2));
		assertTrue(waiting.contains(new Message(PUMP_STATE, 3, true)));
		assertTrue(waiting.contains(new Message(PUMP_CONTROL_STATE, 3, true)));
		assertTrue(waiting.contains(new Message(PUMP_CONTROL_STATE, 2, false)));
		assertTrue(transmit(units).contains(new Message(STEAM_BOILER_WAITING)));
		receive(units, new Message(PROGRAM_READY));
		UnboundedMailbox ready = transmit(units);
		assertEquals(new Message(PHYSICAL_UNITS_READY), ready.read(0));
		assertEquals(new Message(STEAM, 10), ready.read(2));
		UnboundedMailbox running = transmit(units);
		assertEquals(10, running.size());
		assertFalse(running.contains(new Message(PHYSICAL_UNITS_READY)));
		receive(units, new Message(Mode.EMERGENCY_STOP));
		// Pump 3 is still open, yet after 5000 ms in EMERGENCY_STOP the level is expected to stay
		// at 50.
		units.clock(5000);
		assertEquals(50, units.getBoiler().getWaterLevel());
		assertEquals(Mode.EMERGENCY_STOP, units.getMode());
	}
}
