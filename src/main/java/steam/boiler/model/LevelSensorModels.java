package steam.boiler.model;

import org.eclipse.jdt.annotation.NonNull;

import steam.boiler.model.SteamBoilerModels.IdealBoiler;

/**
 * The models of water level sensor that the simulation offers.
 */
public final class LevelSensorModels {

	////////////////////////////////////////////////////////////////////////////
	//
	// Interface
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * The level sensor models, the first being the default.
	 */
	@SuppressWarnings("unchecked")
	public static final Class<IdealLevelSensor>[] ALL = new Class[] { IdealLevelSensor.class };

	/**
	 * A sensor that reads the boiler's water level exactly.
	 */
	public static class IdealLevelSensor {
		/**
		 * Each reading asks the boiler, so it matches the level at that moment.
		 */
		private final @NonNull IdealBoiler boiler;

		/**
		 * Creates a sensor of the given boiler.
		 *
		 * @param boiler the boiler whose level it reads.
		 */
		public IdealLevelSensor(@NonNull IdealBoiler boiler) {
			// PhysicalUnits.Template finds this public constructor by reflection, with exactly an
			// IdealBoiler parameter. Any model listed in ALL needs one too.
			this.boiler = boiler;
		}

		/**
		 * @return the water level in litres.
		 */
		public double getReading() {
			return boiler.getWaterLevel();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Implementation
	//
	////////////////////////////////////////////////////////////////////////////

	private LevelSensorModels() {
	}
}
