package steam.boiler.model;

import org.eclipse.jdt.annotation.NonNull;

import steam.boiler.util.SteamBoilerCharacteristics;

/**
 * The models of steam boiler that the simulation offers.
 */
public final class SteamBoilerModels {

	////////////////////////////////////////////////////////////////////////////
	//
	// Interface
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * The steam boiler models, the first being the default.
	 */
	@SuppressWarnings("unchecked")
	public static final Class<IdealBoiler>[] ALL = new Class[] { IdealBoiler.class };

	/**
	 * A boiler that behaves as its characteristics say. It makes no steam until it
	 * is started.
	 */
	public static class IdealBoiler {
		private final @NonNull SteamBoilerCharacteristics characteristics;
		/**
		 * This starts at 0, so a new boiler is empty.
		 */
		private double level;
		private boolean valveOpen;
		private boolean running;

		/**
		 * Creates an empty boiler with a closed valve.
		 *
		 * @param characteristics the characteristics of the boiler.
		 */
		public IdealBoiler(@NonNull SteamBoilerCharacteristics characteristics) {
			// PhysicalUnits.Template finds this constructor by reflection, with exactly a
			// SteamBoilerCharacteristics parameter.
			this.characteristics = characteristics;
		}

		/**
		 * Adds water, keeping the level within 0 and the capacity.
		 *
		 * @param litres the water to add (less than 0 to take water out).
		 */
		public void pumpInWater(double litres) {
			// The level is clamped both ways. Example: with capacity 500, level 490 plus 20 gives
			// 500, and level 5 minus 10 gives 0.
			level = Math.max(0, Math.min(characteristics.getCapacity(), level + litres));
		}

		/**
		 * @return the water level in litres.
		 */
		public double getWaterLevel() {
			return level;
		}

		/**
		 * @return the steam output in litres per second: 0 until the boiler runs.
		 */
		public double getSteamOutput() {
			// The boiler gives its full rate as soon as it runs, with no ramp.
			return running ? characteristics.getMaximualSteamRate() : 0;
		}

		/**
		 * @return whether the evacuation valve is open.
		 */
		public boolean isValveOpen() {
			return valveOpen;
		}

		/**
		 * Because VALVE toggles, an even number of VALVE messages leaves the valve as it was.
		 */
		void toggleValve() {
			valveOpen = !valveOpen;
		}

		boolean isRunning() {
			return running;
		}

		/**
		 * Nothing here stops a started boiler; only the units' clock stops time passing.
		 */
		void start() {
			running = true;
		}

		/**
		 * Lets time pass: the level rises by the inflow and falls by the steam and
		 * by the evacuation of an open valve.
		 */
		void clock(double seconds, double inflowInLitresPerSecond) {
			double evacuation = valveOpen ? characteristics.getEvacuationRate() : 0;
			// The change is the net rate times seconds. Example: 5 s with inflow 8 l/s, steam 10
			// l/s and the valve closed lowers the level by 10 litres, which is then clamped.
			pumpInWater(seconds * (inflowInLitresPerSecond - getSteamOutput() - evacuation));
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Implementation
	//
	////////////////////////////////////////////////////////////////////////////

	private SteamBoilerModels() {
	}
}
