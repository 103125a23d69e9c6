package steam.boiler.model;

import org.eclipse.jdt.annotation.NonNull;

import steam.boiler.model.PumpModels.IdealPump;

/**
 * The models of pump controller that the simulation offers.
 */
public final class PumpControllerModels {

	////////////////////////////////////////////////////////////////////////////
	//
	// Interface
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * The pump controller models, the first being the default.
	 */
	@SuppressWarnings("unchecked")
	public static final Class<IdealPumpController>[] ALL = new Class[] { IdealPumpController.class };

	/**
	 * A controller that tells exactly whether water flows from its pump.
	 */
	public static class IdealPumpController {
		/**
		 * The controller keeps the pump it watches and reads it on every call.
		 */
		private final @NonNull IdealPump pump;

		/**
		 * Creates the controller of the given pump.
		 *
		 * @param pump the pump it watches.
		 */
		public IdealPumpController(@NonNull IdealPump pump) {
			// PhysicalUnits.Template finds this public constructor by reflection, with exactly an
			// IdealPump parameter.
			this.pump = pump;
		}

		/**
		 * @return whether water flows from the pump.
		 */
		public boolean isFlowing() {
			// This reports flow, not the open state, so an open pump of capacity 0 reads as not
			// flowing.
			return pump.getFlow() > 0;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Implementation
	//
	////////////////////////////////////////////////////////////////////////////

	private PumpControllerModels() {
	}
}
