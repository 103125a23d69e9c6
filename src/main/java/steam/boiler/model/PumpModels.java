package steam.boiler.model;

/**
 * The models of pump that the simulation offers.
 */
public final class PumpModels {

	////////////////////////////////////////////////////////////////////////////
	//
	// Interface
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * The pump models, the first being the default.
	 */
	@SuppressWarnings("unchecked")
	public static final Class<IdealPump>[] ALL = new Class[] { IdealPump.class };

	/**
	 * A pump that, while open, delivers its capacity.
	 */
	public static class IdealPump {
		private final double capacity;
		/**
		 * This starts false, so every pump starts closed.
		 */
		private boolean open;

		/**
		 * Creates a closed pump.
		 *
		 * @param capacityInLitresPerSecond what the pump delivers while open.
		 */
		public IdealPump(double capacityInLitresPerSecond) {
			// PhysicalUnits.Template looks up this public constructor with double.class, so it
			// must take a primitive double.
			this.capacity = capacityInLitresPerSecond;
		}

		/**
		 * @return whether the pump is open.
		 */
		public boolean isOpen() {
			return open;
		}

		/**
		 * @return the water delivered in litres per second.
		 */
		public double getFlow() {
			// Flow is all or nothing: the full capacity while the pump is open, and 0 while it is
			// closed.
			return open ? capacity : 0;
		}

		/**
		 * This is package-private, so only the model package, through PhysicalUnits.receive, opens
		 * or closes a pump.
		 */
		void setOpen(boolean open) {
			this.open = open;
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Implementation
	//
	////////////////////////////////////////////////////////////////////////////

	private PumpModels() {
	}
}
