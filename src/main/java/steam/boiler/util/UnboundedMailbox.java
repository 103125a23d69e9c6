/*
 * Stores messages in a growable array in the order they are sent, exposing them by index and by
 * equality lookup. send appends and grows the array when full, read checks the index against the
 * live count, and clearAll empties the mailbox by resetting that count.
 */
package steam.boiler.util;

import java.util.Arrays;

import org.eclipse.jdt.annotation.NonNull;

/**
 * An unbounded mailbox. This is really an array list with a message API.
 */
public final class UnboundedMailbox implements Mailbox {

	////////////////////////////////////////////////////////////////////////////
	//
	// Interface
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Creates an unbounded mailbox.
	 * 
	 * @param capacity initial capacity (i.e. the number of messages for which
	 *                 space is initially allocated).
	 */
	public UnboundedMailbox(int capacity) {
		// A negative capacity throws NegativeArraySizeException.
		messages = new Message[capacity];
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Mailbox interface.
	//
	////////////////////////////////////////////////////////////////////////////

	public int size() {
		return numberOfMessages;
	}

	public boolean contains(final @NonNull Message message) {
		for (int i = 0; i != numberOfMessages; ++i) {
			// Only the first numberOfMessages slots are scanned, so messages dropped by clearAll
			// are never matched.
			if (messages[i].equals(message)) {
				return true;
			}
		}
		return false;
	}

	public @NonNull Message read(int i) {
		if (i < 0 || i >= numberOfMessages) {
			throw new IndexOutOfBoundsException();
		} else {
			final Message message = messages[i];
			assert message != null;
			return message;
		}
	}

	public void send(final @NonNull Message message) {
		if (numberOfMessages >= messages.length) {
			// Growing to 1 + 2 * length lets a mailbox created with capacity 0 still grow: 0
			// becomes 1, then 3, then 7.
			messages = Arrays.copyOf(messages, 1 + 2 * messages.length);
		}
		messages[numberOfMessages] = message;
		++numberOfMessages;
	}

	public void clearAll() {
		// The array keeps its old references until later sends overwrite those slots.
		numberOfMessages = 0;
	}

	public @NonNull String toString() {
		String s = "[";
		for (int i = 0; i != numberOfMessages; ++i) {
			if (i != 0) {
				s = s + ", ";
			}
			s = s + messages[i];
		}
		return s + "]";
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Implementation
	//
	////////////////////////////////////////////////////////////////////////////

	private Message[] messages;
	private int numberOfMessages;

}
