package steam.boiler.util;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A mailbox through which the physical units and the control program exchange
 * the messages of one control cycle.
 */
public interface Mailbox {

	////////////////////////////////////////////////////////////////////////////
	//
	// Interface
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the number of messages in this mailbox.
	 *
	 * @return the number of messages.
	 */
	public int size();

	/**
	 * Checks whether this mailbox holds a message equal to the given one.
	 *
	 * @param message the message to look for.
	 * @return true if an equal message is in this mailbox.
	 */
	public boolean contains(@NonNull Message message);

	/**
	 * Reads the i-th message, counting from 0 in the order they were sent.
	 *
	 * @param i the index of the message.
	 * @return the message.
	 * @throws IndexOutOfBoundsException if i does not lie in 0 to size() - 1.
	 */
	public @NonNull Message read(int i);

	/**
	 * Adds a message after those already in this mailbox.
	 *
	 * @param message the message to send.
	 */
	public void send(@NonNull Message message);

	/**
	 * Removes all messages from this mailbox.
	 */
	public void clearAll();

	/**
	 * The kinds of message. The physical units send STEAM_BOILER_WAITING,
	 * PHYSICAL_UNITS_READY, LEVEL, STEAM, PUMP_STATE and PUMP_CONTROL_STATE; the
	 * control program sends PROGRAM_READY, VALVE, OPEN_PUMP, CLOSE_PUMP and MODE.
	 */
	public enum MessageKind {
		/** The boiler waits for the control program to be ready. */
		STEAM_BOILER_WAITING,
		/** The physical units are ready and run. */
		PHYSICAL_UNITS_READY,
		/** The water level in litres (a double). */
		LEVEL,
		/** The steam output in litres per second (a double). */
		STEAM,
		/** Whether a pump is open (a pump number and a boolean). */
		PUMP_STATE,
		/** Whether water flows from a pump (a pump number and a boolean). */
		PUMP_CONTROL_STATE,
		/** The control program is ready. */
		PROGRAM_READY,
		/** Opens a closed evacuation valve, or closes an open one. */
		VALVE,
		/** Opens a pump (a pump number). */
		OPEN_PUMP,
		/** Closes a pump (a pump number). */
		CLOSE_PUMP,
		/** The mode of the control program (a mode). */
		MODE
	}

	/**
	 * The modes of the control program.
	 */
	public enum Mode {
		/** Filling or draining the boiler to the normal range before it runs. */
		INITIALISATION,
		/** Keeping the running boiler's level in the normal range. */
		NORMAL,
		/** The boiler is stopped. */
		EMERGENCY_STOP
	}

	/**
	 * A message: a kind and, where the kind needs it, a pump number, a boolean, a
	 * double or a mode.
	 *
	 * @param kind            the kind of message.
	 * @param pumpNumber      the pump number, or -1.
	 * @param booleanValue    the boolean value, or false.
	 * @param doubleValue     the double value, or 0.
	 * @param mode            the mode, or null.
	 */
	public record Message(@NonNull MessageKind kind, int pumpNumber, boolean booleanValue, double doubleValue,
			@Nullable Mode mode) {

		/**
		 * Creates a message that carries no value.
		 *
		 * @param kind the kind of message.
		 */
		public Message(@NonNull MessageKind kind) {
			// Unused fields take fixed defaults, so two value-less messages of one kind are equal.
			// contains relies on this record equality.
			this(kind, -1, false, 0, null);
		}

		/**
		 * Creates a message for a pump, carrying a boolean (false where the kind
		 * needs none).
		 *
		 * @param kind         the kind of message.
		 * @param pumpNumber   the pump number.
		 * @param booleanValue the boolean value.
		 */
		public Message(@NonNull MessageKind kind, int pumpNumber, boolean booleanValue) {
			// OPEN_PUMP and CLOSE_PUMP use this constructor with false, so their equality depends
			// only on kind and pump number.
			this(kind, pumpNumber, booleanValue, 0, null);
		}

		/**
		 * Creates a message that carries a double.
		 *
		 * @param kind        the kind of message.
		 * @param doubleValue the double value.
		 */
		public Message(@NonNull MessageKind kind, double doubleValue) {
			// An int argument, as in new Message(LEVEL, 250), widens to double and lands here.
			this(kind, -1, false, doubleValue, null);
		}

		/**
		 * Creates a message that carries a mode.
		 *
		 * @param mode the mode.
		 */
		public Message(@NonNull Mode mode) {
			// The kind is always MODE for a message built here.
			this(MessageKind.MODE, -1, false, 0, mode);
		}

		/**
		 * Shows the kind and, in brackets, its values.
		 */
		@Override
		public @NonNull String toString() {
			// Kinds that carry no value print as the bare kind, through default.
			return kind + switch (kind) {
			case LEVEL, STEAM -> "(" + doubleValue + ")";
			case OPEN_PUMP, CLOSE_PUMP -> "(" + pumpNumber + ")";
			case PUMP_STATE, PUMP_CONTROL_STATE -> "(" + pumpNumber + ", " + booleanValue + ")";
			case MODE -> "(" + mode + ")";
			default -> "";
			};
		}
	}
}
