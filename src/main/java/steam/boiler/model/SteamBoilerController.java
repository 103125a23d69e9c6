package steam.boiler.model;

import org.eclipse.jdt.annotation.NonNull;

import steam.boiler.util.Mailbox;

/**
 * A control program for the steam boiler, run once each control cycle.
 */
public interface SteamBoilerController {

	/**
	 * Runs one control cycle.
	 *
	 * @param incoming the messages that the physical units sent in this cycle.
	 * @param outgoing where the messages for the physical units go.
	 */
	public void clock(@NonNull Mailbox incoming, @NonNull Mailbox outgoing);
}
