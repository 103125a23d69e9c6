package steam.boiler.model;

import org.eclipse.jdt.annotation.NonNull;

import steam.boiler.model.SteamBoilerModels.IdealBoiler;

/**
 * The models of steam sensor that the simulation offers.
 */
public final class SteamSensorModels {

	////////////////////////////////////////////////////////////////////////////
	//
	// Interface
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * The steam sensor models, the first being the default.
	 */
	@SuppressWarnings("unchecked")
	public static final Class<IdealSteamSensor>[] ALL = new Class[] { IdealSteamSensor.class };

	/**
	 * A sensor that reads the boiler's steam output exactly.
	 */
	public static class IdealSteamSensor {
		/**
		 * Each reading asks the boiler, so it is 0 until the boiler starts, which the control
		 * program requires while waiting.
		 */
		private final @NonNull IdealBoiler boiler;

		/**
		 * Creates a sensor of the given boiler.
		 *
		 * @param boiler the boiler whose steam output it reads.
		 */
		public IdealSteamSensor(@NonNull IdealBoiler boiler) {
			// PhysicalUnits.Template's reflection needs this public constructor, with exactly an
			// IdealBoiler parameter.
			this.boiler = boiler;
		}

		/**
		 * @return the steam output in litres per second.
		 */
		public double getReading() {
			return boiler.getSteamOutput();
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Implementation
	//
	////////////////////////////////////////////////////////////////////////////

	private SteamSensorModels() {
	}
}
