package steam.boiler.simulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.function.Function;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.eclipse.jdt.annotation.NonNull;

import steam.boiler.model.PhysicalUnits;
import steam.boiler.model.SteamBoilerController;
import steam.boiler.model.SteamBoilerModels.IdealBoiler;
import steam.boiler.util.SteamBoilerCharacteristics;
import steam.boiler.util.UnboundedMailbox;

/**
 * The window in which the control program runs the simulated physical units,
 * showing the state of the plant as time passes.
 */
public class SimulationWindow extends JFrame {

	////////////////////////////////////////////////////////////////////////////
	//
	// Interface
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * The simulated time between two control cycles, in milliseconds.
	 */
	public static final int CYCLE_MILLISECONDS = 5000;

	/**
	 * Creates the control program, shows the window and starts its clock.
	 *
	 * @param units           the physical units to simulate.
	 * @param characteristics the characteristics of the boiler.
	 * @param factory         builds the control program from the characteristics.
	 */
	public SimulationWindow(@NonNull PhysicalUnits units, @NonNull SteamBoilerCharacteristics characteristics,
			Function<@NonNull SteamBoilerCharacteristics, SteamBoilerController> factory) {
		super("Steam Boiler Simulation");
		this.units = units;
		this.characteristics = characteristics;
		// The controller is built once here, and every control cycle goes to this one instance.
		this.controller = factory.apply(characteristics);
		// Closing the window ends the whole program.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		JPanel north = new JPanel();
		north.add(new JLabel("Speed (times real time): "));
		JComboBox<Integer> speed = new JComboBox<>(new Integer[] { 1, 2, 5, 10 });
		north.add(speed);
		add(north, BorderLayout.NORTH);
		plant.setPreferredSize(new Dimension(460, 240));
		add(plant, BorderLayout.CENTER);
		pack();
		setVisible(true);
		ClockThread clock = new ClockThread(100, 1, this);
		// The chosen speed goes to the clock thread as its multiplier.
		speed.addActionListener(e -> clock.setClockMultiplier((Integer) speed.getSelectedItem()));
		// The clock thread is a daemon, so it does not keep the program alive on its own.
		clock.setDaemon(true);
		clock.start();
	}

	/**
	 * Lets time pass for the physical units and, each time another
	 * CYCLE_MILLISECONDS have passed, runs one control cycle; then repaints.
	 *
	 * @param milliseconds the simulated time that passes.
	 */
	public synchronized void clock(int milliseconds) {
		// clock is synchronized with paintPlant, so a repaint never sees the units halfway through
		// a cycle.
		while (milliseconds > 0) {
			// Steps stop at each cycle boundary. Example: with elapsed at 4900 and 300 ms to pass,
			// 100 ms pass, a cycle runs, then 200 ms more pass. CYCLE_MILLISECONDS must equal the
			// control program's CYCLE_SECONDS in milliseconds, or its predictions drift.
			int step = Math.min(milliseconds, CYCLE_MILLISECONDS - elapsed);
			units.clock(step);
			milliseconds -= step;
			elapsed += step;
			if (elapsed == CYCLE_MILLISECONDS) {
				elapsed = 0;
				// Fresh mailboxes each cycle mean no message carries over to the next cycle.
				UnboundedMailbox fromUnits = new UnboundedMailbox(0);
				UnboundedMailbox toUnits = new UnboundedMailbox(0);
				// Order matters here: the controller sees this cycle's readings, and its commands
				// act before time passes again.
				units.transmit(fromUnits);
				controller.clock(fromUnits, toUnits);
				units.receive(toUnits);
			}
		}
		repaint();
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Implementation
	//
	////////////////////////////////////////////////////////////////////////////

	final @NonNull PhysicalUnits units;
	private final @NonNull SteamBoilerCharacteristics characteristics;
	private final SteamBoilerController controller;
	/**
	 * Between calls, elapsed always lies in 0 to CYCLE_MILLISECONDS - 1.
	 */
	private int elapsed;

	private final JPanel plant = new JPanel() {
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			paintPlant(g);
		}
	};

	/**
	 * Draws the boiler as a tank 200 pixels high, its water in blue, the normal
	 * levels in green and the limit levels in red, and beside it the readings.
	 */
	private synchronized void paintPlant(Graphics g) {
		IdealBoiler boiler = units.getBoiler();
		// scale is pixels per litre. Example: a capacity of 1000 gives 0.2, so 500 litres fill 100
		// of the 200 pixels.
		double scale = 200 / characteristics.getCapacity();
		int water = (int) (scale * boiler.getWaterLevel());
		g.setColor(Color.BLUE);
		// Screen y grows downward, so the water rises from the tank's bottom at y = 220.
		g.fillRect(20, 220 - water, 80, water);
		g.setColor(Color.BLACK);
		g.drawRect(20, 20, 80, 200);
		double[] levels = { characteristics.getMinimalNormalLevel(), characteristics.getMaximalNormalLevel(),
				characteristics.getMinimalLimitLevel(), characteristics.getMaximalLimitLevel() };
		for (int i = 0; i != levels.length; ++i) {
			// The first two entries are the normal levels and are drawn green, so their order in
			// the array sets the colour.
			g.setColor(i < 2 ? Color.GREEN.darker() : Color.RED);
			g.drawLine(10, 220 - (int) (scale * levels[i]), 110, 220 - (int) (scale * levels[i]));
		}
		g.setColor(Color.BLACK);
		int y = 40;
		g.drawString(String.format("Level: %.1f of %.1f litres", boiler.getWaterLevel(), characteristics.getCapacity()), 130, y);
		g.drawString(String.format("Steam: %.1f litres/s", boiler.getSteamOutput()), 130, y += 20);
		g.drawString("Valve: " + (boiler.isValveOpen() ? "open" : "closed"), 130, y += 20);
		for (int i = 0; i != units.getNumberOfPumps(); ++i) {
			g.drawString("Pump " + i + ": " + (units.getPump(i).isOpen() ? "open" : "closed")
					+ (units.getPumpController(i).isFlowing() ? ", water flows" : ", no flow"), 130, y += 20);
		}
		g.drawString("Mode: " + (units.getMode() == null ? "none yet" : units.getMode()), 130, y += 20);
	}
}
