package steam.boiler.simulator;

public class ClockThread extends Thread {
	/**
	 * Response delay for clock pulses (in ms).
	 */
	private volatile int delay;
	/**
	 * The clock multiplier.
	 */
	private volatile int clockMultiplier;
	/**
	 * The attached I/O overlay.
	 */
	private final SimulationWindow display;

	public ClockThread(int delay, int multi, SimulationWindow display) {
		this.delay = delay;
		this.display = display;
		this.clockMultiplier = multi;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public void setClockMultiplier(int clockMultiplier) {
		this.clockMultiplier = clockMultiplier;
	}

	@Override
	public void run() {
		// Enter main loop
		while (true) {
			try {
				Thread.sleep(delay);
				// Reported time is the sleep scaled by the multiplier. With a delay of 100 ms and
				// a multiplier of 5, each pulse advances the display by 500 ms.
				display.clock(delay * clockMultiplier);
			} catch (InterruptedException e) {
				// Ignore
			}
		}
	}
}
