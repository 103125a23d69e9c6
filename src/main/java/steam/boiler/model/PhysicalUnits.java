package steam.boiler.model;

import static steam.boiler.util.Mailbox.MessageKind.*;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

import steam.boiler.model.LevelSensorModels.IdealLevelSensor;
import steam.boiler.model.PumpControllerModels.IdealPumpController;
import steam.boiler.model.PumpModels.IdealPump;
import steam.boiler.model.SteamBoilerModels.IdealBoiler;
import steam.boiler.model.SteamSensorModels.IdealSteamSensor;
import steam.boiler.util.Mailbox;
import steam.boiler.util.Mailbox.Message;
import steam.boiler.util.Mailbox.Mode;
import steam.boiler.util.SteamBoilerCharacteristics;

/**
 * The simulated plant: the boiler, its level and steam sensors, its pumps and
 * their controllers. It exchanges messages with the control program once each
 * control cycle.
 */
public class PhysicalUnits {

	////////////////////////////////////////////////////////////////////////////
	//
	// Interface
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Says which model each unit is made from, and constructs the physical units
	 * for the given characteristics. Each model defaults to the first of its kind.
	 */
	public static class Template {
		private final @NonNull SteamBoilerCharacteristics characteristics;
		/**
		 * Each model class needs a public constructor with the exact parameter type that create is
		 * given below, or construct fails.
		 */
		private Class<? extends IdealBoiler> boilerModel = SteamBoilerModels.ALL[0];
		private Class<? extends IdealLevelSensor> levelSensorModel = LevelSensorModels.ALL[0];
		private Class<? extends IdealSteamSensor> steamSensorModel = SteamSensorModels.ALL[0];
		private Class<? extends IdealPump> pumpModel = PumpModels.ALL[0];
		private Class<? extends IdealPumpController> controllerModel = PumpControllerModels.ALL[0];

		/**
		 * Creates a template with the default models.
		 *
		 * @param characteristics the characteristics of the boiler and its pumps.
		 */
		public Template(@NonNull SteamBoilerCharacteristics characteristics) {
			this.characteristics = characteristics;
		}

		/**
		 * @param model the steam boiler model.
		 */
		public void setSteamBoilerModel(Class<? extends IdealBoiler> model) {
			boilerModel = model;
		}

		/**
		 * @param model the level sensor model.
		 */
		public void setLevelSensorModel(Class<? extends IdealLevelSensor> model) {
			levelSensorModel = model;
		}

		/**
		 * @param model the steam sensor model.
		 */
		public void setSteamSensorModel(Class<? extends IdealSteamSensor> model) {
			steamSensorModel = model;
		}

		/**
		 * @param model the model of every pump.
		 */
		public void setDefaultPumpModel(Class<? extends IdealPump> model) {
			pumpModel = model;
		}

		/**
		 * @param model the model of every pump controller.
		 */
		public void setDefaultControllerModel(Class<? extends IdealPumpController> model) {
			controllerModel = model;
		}

		/**
		 * Creates the units from the chosen models.
		 *
		 * @return the physical units, with an empty boiler and closed pumps.
		 */
		public @NonNull PhysicalUnits construct() {
			// The boiler is built first because both sensors are made from this same instance.
			IdealBoiler boiler = create(boilerModel, SteamBoilerCharacteristics.class, characteristics);
			int n = characteristics.getNumberOfPumps();
			IdealPump[] pumps = new IdealPump[n];
			IdealPumpController[] controllers = new IdealPumpController[n];
			for (int i = 0; i != n; ++i) {
				// double.class matches only a constructor taking a primitive double, and
				// newInstance unboxes the capacity.
				pumps[i] = create(pumpModel, double.class, characteristics.getPumpCapacity(i));
				// Each controller watches its own pump instance, so its flow report follows that
				// pump.
				controllers[i] = create(controllerModel, IdealPump.class, pumps[i]);
			}
			return new PhysicalUnits(boiler, create(levelSensorModel, IdealBoiler.class, boiler),
					create(steamSensorModel, IdealBoiler.class, boiler), pumps, controllers);
		}

		private static <T> T create(Class<T> model, Class<?> parameterType, Object argument) {
			try {
				// Any reflective failure, including a missing constructor or an exception the
				// constructor throws, comes back as an IllegalArgumentException.
				return model.getConstructor(parameterType).newInstance(argument);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("cannot construct " + model.getSimpleName(), e);
			}
		}
	}

	/**
	 * @return the boiler.
	 */
	public @NonNull IdealBoiler getBoiler() {
		return boiler;
	}

	/**
	 * @return the number of pumps.
	 */
	public int getNumberOfPumps() {
		return pumps.length;
	}

	/**
	 * @param i the pump number, from 0.
	 * @return that pump.
	 */
	public @NonNull IdealPump getPump(int i) {
		// A number outside 0 to getNumberOfPumps() - 1 throws ArrayIndexOutOfBoundsException.
		return pumps[i];
	}

	/**
	 * @param i the pump number, from 0.
	 * @return the controller of that pump.
	 */
	public @NonNull IdealPumpController getPumpController(int i) {
		return controllers[i];
	}

	/**
	 * @return the mode that the control program last sent, or null before it sent
	 *         one.
	 */
	public @Nullable Mode getMode() {
		return mode;
	}

	/**
	 * Lets time pass for all units, unless the control program has stopped them.
	 *
	 * @param milliseconds the time that passes.
	 */
	public void clock(int milliseconds) {
		// After EMERGENCY_STOP the boiler is frozen, and its level stays put whatever the pumps
		// and the valve say.
		if (mode != Mode.EMERGENCY_STOP) {
			double inflow = 0;
			for (IdealPump pump : pumps) {
				// Pump states stay fixed during a step; only receive changes them.
				inflow += pump.getFlow();
			}
			// Floating division: 100 ms gives 0.1 s, where integer division would give 0.
			boiler.clock(milliseconds / 1000.0, inflow);
		}
	}

	/**
	 * Sends this cycle's messages for the control program: STEAM_BOILER_WAITING
	 * until the program is ready, then PHYSICAL_UNITS_READY once, when the boiler
	 * starts; then the level, the steam and the state of each pump and controller.
	 *
	 * @param outgoing where the messages go.
	 */
	public void transmit(@NonNull Mailbox outgoing) {
		// programReady never goes back to false, so STEAM_BOILER_WAITING stops for good once
		// PROGRAM_READY has arrived.
		if (!programReady) {
			outgoing.send(new Message(STEAM_BOILER_WAITING));
		} else if (!boiler.isRunning()) {
			// The boiler starts before the sensors are read, so this cycle's STEAM reading already
			// shows it running. isRunning then stays true, so PHYSICAL_UNITS_READY goes only once.
			boiler.start();
			outgoing.send(new Message(PHYSICAL_UNITS_READY));
		}
		outgoing.send(new Message(LEVEL, levelSensor.getReading()));
		outgoing.send(new Message(STEAM, steamSensor.getReading()));
		for (int i = 0; i != pumps.length; ++i) {
			outgoing.send(new Message(PUMP_STATE, i, pumps[i].isOpen()));
			outgoing.send(new Message(PUMP_CONTROL_STATE, i, controllers[i].isFlowing()));
		}
	}

	/**
	 * Carries out the control program's messages of this cycle.
	 *
	 * @param incoming the messages of the control program.
	 */
	public void receive(@NonNull Mailbox incoming) {
		for (int i = 0; i != incoming.size(); ++i) {
			Message message = incoming.read(i);
			// Kinds without a case here, such as those the units send themselves, are ignored.
			switch (message.kind()) {
			case PROGRAM_READY -> programReady = true;
			// VALVE only toggles, so the sender must keep track of the valve's state.
			case VALVE -> boiler.toggleValve();
			// A pump number outside the array throws ArrayIndexOutOfBoundsException.
			case OPEN_PUMP, CLOSE_PUMP -> pumps[message.pumpNumber()].setOpen(message.kind() == OPEN_PUMP);
			case MODE -> mode = message.mode();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Implementation
	//
	////////////////////////////////////////////////////////////////////////////

	private final @NonNull IdealBoiler boiler;
	private final @NonNull IdealLevelSensor levelSensor;
	private final @NonNull IdealSteamSensor steamSensor;
	private final @NonNull IdealPump[] pumps;
	private final @NonNull IdealPumpController[] controllers;
	/**
	 * The mode is null until the first MODE message, and clock treats null as running.
	 */
	private @Nullable Mode mode;
	private boolean programReady;

	private PhysicalUnits(@NonNull IdealBoiler boiler, @NonNull IdealLevelSensor levelSensor,
			@NonNull IdealSteamSensor steamSensor, @NonNull IdealPump[] pumps,
			@NonNull IdealPumpController[] controllers) {
		this.boiler = boiler;
		this.levelSensor = levelSensor;
		this.steamSensor = steamSensor;
		this.pumps = pumps;
		this.controllers = controllers;
	}
}
