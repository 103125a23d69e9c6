package steam.boiler.control;

import static steam.boiler.util.Mailbox.MessageKind.*;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

import steam.boiler.model.SteamBoilerController;
import steam.boiler.util.Mailbox;
import steam.boiler.util.Mailbox.Message;
import steam.boiler.util.Mailbox.MessageKind;
import steam.boiler.util.Mailbox.Mode;
import steam.boiler.util.SteamBoilerCharacteristics;

/**
 * The control program that keeps the boiler's water level safe. It brings the
 * level into the normal range before the boiler runs, then keeps it near the
 * middle of that range with the pumps, and stops the boiler when the level
 * reaches a limit or a reading is missing.
 */
public class SteamBoilerControlProgram implements SteamBoilerController {

	////////////////////////////////////////////////////////////////////////////
	//
	// Interface
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * The simulated time between two control cycles, in seconds.
	 */
	public static final double CYCLE_SECONDS = 5;

	/**
	 * Creates the control program, in the initialisation mode.
	 *
	 * @param characteristics the characteristics of the boiler it controls.
	 */
	public SteamBoilerControlProgram(@NonNull SteamBoilerCharacteristics characteristics) {
		this.characteristics = characteristics;
	}

	@Override
	public void clock(@NonNull Mailbox incoming, @NonNull Mailbox outgoing) {
		// Only the first LEVEL and STEAM message of a cycle count. A cycle without either one
		// stops the boiler, and no branch ever leaves EMERGENCY_STOP.
		Message level = find(incoming, LEVEL);
		Message steam = find(incoming, STEAM);
		if (level == null || steam == null) {
			mode = Mode.EMERGENCY_STOP;
		} else if (mode == Mode.INITIALISATION) {
			initialise(incoming, outgoing, level.doubleValue(), steam.doubleValue());
		}
		// This is not an else, because initialise may have just switched to NORMAL, and the pumps
		// are then set in that same cycle.
		if (mode == Mode.NORMAL) {
			// This holds because a missing reading set EMERGENCY_STOP above.
			assert level != null && steam != null;
			double l = level.doubleValue();
			if (l <= characteristics.getMinimalLimitLevel() || l >= characteristics.getMaximalLimitLevel()) {
				mode = Mode.EMERGENCY_STOP;
			} else {
				// Starting from set 0 lets every pump close when the level is already high enough.
				setPumps(incoming, outgoing, choosePumps(l, steam.doubleValue(), 0));
			}
		}
		// The mode is the last message of every cycle, so the units always end on the latest one.
		outgoing.send(new Message(mode));
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Implementation
	//
	////////////////////////////////////////////////////////////////////////////

	private final @NonNull SteamBoilerCharacteristics characteristics;
	private @NonNull Mode mode = Mode.INITIALISATION;
	/**
	 * Mirrors the boiler's evacuation valve, which VALVE only toggles. Like the boiler's valve, it
	 * starts closed.
	 */
	private boolean valveOpen;

	private void initialise(Mailbox incoming, Mailbox outgoing, double level, double steam) {
		if (incoming.contains(new Message(PHYSICAL_UNITS_READY))) {
			mode = Mode.NORMAL;
		} else if (incoming.contains(new Message(STEAM_BOILER_WAITING))) {
			// While waiting, the boiler must make no steam, so any reading other than 0 stops it.
			if (steam != 0) {
				mode = Mode.EMERGENCY_STOP;
				return;
			}
			boolean high = level > characteristics.getMaximalNormalLevel();
			boolean low = level < characteristics.getMinimalNormalLevel();
			// VALVE goes only when the valve must change: it opens above the normal range and
			// closes otherwise.
			if (valveOpen != high) {
				valveOpen = high;
				outgoing.send(new Message(VALVE));
			}
			// Below the normal range at least one pump opens, even one that overshoots.
			setPumps(incoming, outgoing, low ? choosePumps(level, 0, 1) : 0);
			// The program is ready only with the level in the normal range, and the valve and
			// pumps were closed in this same cycle.
			if (!high && !low) {
				outgoing.send(new Message(PROGRAM_READY));
			}
		}
	}

	/**
	 * Chooses the pumps to keep open, as a bit set of pump numbers, so that the
	 * level expected at the next cycle lies nearest the middle of the normal range.
	 * Only sets from the given one up are tried, so 1 opens at least one pump.
	 */
	private int choosePumps(double level, double steam, int from) {
		double middle = (characteristics.getMinimalNormalLevel() + characteristics.getMaximalNormalLevel()) / 2;
		int best = from;
		double bestDistance = Double.POSITIVE_INFINITY;
		// The bit set is an int, so this needs fewer than 31 pumps. All 2^n sets from the given
		// one up are tried, at n steps each.
		for (int pumps = from; pumps < 1 << characteristics.getNumberOfPumps(); ++pumps) {
			double capacity = 0;
			for (int i = 0; i != characteristics.getNumberOfPumps(); ++i) {
				if ((pumps & 1 << i) != 0) {
					capacity += characteristics.getPumpCapacity(i);
				}
			}
			// This is the predicted level one cycle ahead. Example: level 200, steam 10, two pumps
			// of 4 l/s both open gives 200 + 5 * (8 - 10) = 190.
			double distance = Math.abs(level + CYCLE_SECONDS * (capacity - steam) - middle);
			// The comparison is strict, so among equally near sets the lowest-numbered one is
			// kept.
			if (distance < bestDistance) {
				best = pumps;
				bestDistance = distance;
			}
		}
		return best;
	}

	/**
	 * Opens and closes the pumps whose reported state differs from the given set.
	 */
	private static void setPumps(Mailbox incoming, Mailbox outgoing, int pumps) {
		// Only pumps reported in a PUMP_STATE message get a command.
		for (int i = 0; i != incoming.size(); ++i) {
			Message state = incoming.read(i);
			if (state.kind() == PUMP_STATE) {
				boolean open = (pumps & 1 << state.pumpNumber()) != 0;
				if (state.booleanValue() != open) {
					// OPEN_PUMP and CLOSE_PUMP carry no boolean, so false is sent.
					outgoing.send(new Message(open ? OPEN_PUMP : CLOSE_PUMP, state.pumpNumber(), false));
				}
			}
		}
	}

	/**
	 * Returns the first message of the kind, or null if there is none.
	 */
	private static @Nullable Message find(Mailbox mailbox, MessageKind kind) {
		for (int i = 0; i != mailbox.size(); ++i) {
			if (mailbox.read(i).kind() == kind) {
				return mailbox.read(i);
			}
		}
		return null;
	}
}
