/*
 * Checks that SteamBoilerCharacteristics setters return changed copies and leave the receiver as
 * it was. Also checks that UnboundedMailbox grows from capacity zero, keeps send order, rejects
 * out-of-range reads and empties on clearAll.
 */
package steam.boiler.util;

import static org.junit.jupiter.api.Assertions.*;
import static steam.boiler.util.Mailbox.MessageKind.*;

import org.junit.jupiter.api.Test;

import steam.boiler.util.Mailbox.Message;

class UtilTest {

	@Test
	void settersChangeOnlyTheCopy() {
		// Growing from DEFAULT's four pumps keeps their capacity of 4 and gives the two new pumps
		// 3.0, hence {4, 4, 4, 4, 3, 3}.
		SteamBoilerCharacteristics six = SteamBoilerCharacteristics.DEFAULT.setNumberOfPumps(6, 3.0);
		// Shrinking to 2 keeps the first two capacities, so 9.0 goes unused and index 2 is out of
		// range.
		SteamBoilerCharacteristics two = six.setNumberOfPumps(2, 9.0);
		SteamBoilerCharacteristics changed = six.setPumpCapacity(5, 7.0);
		assertEquals(4, SteamBoilerCharacteristics.DEFAULT.getNumberOfPumps());
		// The returned copy is discarded, so six keeps its capacity of 500.
		six.setCapacity(800);
		assertEquals(500.0, six.getCapacity());
		double[] expected = { 4, 4, 4, 4, 3, 3 };
		for (int i = 0; i != 6; ++i) {
			assertEquals(expected[i], six.getPumpCapacity(i));
		}
		assertEquals(2, two.getNumberOfPumps());
		assertEquals(4.0, two.getPumpCapacity(1));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> two.getPumpCapacity(2));
		assertEquals(7.0, changed.getPumpCapacity(5));
		assertEquals(3.0, six.getPumpCapacity(5));
	}

	@Test
	void mailboxGrowsFromZeroInOrderAndClears() {
		UnboundedMailbox mailbox = new UnboundedMailbox(0);
		for (int i = 0; i != 5; ++i) {
			mailbox.send(new Message(LEVEL, i));
		}
		mailbox.send(new Message(PUMP_STATE, 2, true));
		assertEquals(6, mailbox.size());
		for (int i = 0; i != 5; ++i) {
			assertEquals(i, mailbox.read(i).doubleValue());
		}
		assertThrows(IndexOutOfBoundsException.class, () -> mailbox.read(6));
		assertThrows(IndexOutOfBoundsException.class, () -> mailbox.read(-1));
		assertTrue(mailbox.contains(new Message(LEVEL, 3)));
		assertTrue(mailbox.contains(new Message(PUMP_STATE, 2, true)));
		// contains also compares the flag, so the same kind and pump with false is not found.
		assertFalse(mailbox.contains(new Message(PUMP_STATE, 2, false)));
		assertFalse(mailbox.contains(new Message(STEAM, 3)));
		assertEquals("[LEVEL(0.0), LEVEL(1.0), LEVEL(2.0), LEVEL(3.0), LEVEL(4.0), PUMP_STATE(2, true)]",
				mailbox.toString());
		mailbox.clearAll();
		assertEquals(0, mailbox.size());
		assertFalse(mailbox.contains(new Message(LEVEL, 3)));
		assertThrows(IndexOutOfBoundsException.class, () -> mailbox.read(0));
	}
}
