/*
 * Holds a boiler's capacity, water levels, steam and evacuation rates, and per-pump capacities.
 * Each setter copies the current instance with the private copy constructor, changes only the copy
 * and returns it, so the receiver (including DEFAULT) keeps its values and setters can be chained
 * from DEFAULT. The copy constructor gives every copy its own pump array, which is what lets
 * setPumpCapacity write into the copy without touching the source.
 */
package steam.boiler.util;

import java.util.Arrays;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Characteristics of a steam boiler. These tell the monitoring station (and
 * other interested parties) capacities and various safety specifications for
 * the boiler.
 *
 */
public class SteamBoilerCharacteristics {

	////////////////////////////////////////////////////////////////////////////
	//
	// Interface
	//
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Default steam boiler characteristics.
	 */
	public final static @NonNull SteamBoilerCharacteristics DEFAULT = new SteamBoilerCharacteristics();

	public int getNumberOfPumps() {
		return numberOfPumps;
	}

	public double getCapacity() {
		return capacityInLitres;
	}

	public double getEvacuationRate() {
		return evacuationRateInLitresPerSecond;
	}

	public double getMaximualSteamRate() {
		return maximalSteamRateInLitresPerSecond;
	}

	public double getMinimalNormalLevel() {
		return minimalNormalLevelInLitres;
	}

	public double getMaximalNormalLevel() {
		return maximalNormalLevelInLitres;
	}

	public double getMinimalLimitLevel() {
		return minimalLimitLevelInLitres;
	}

	public double getMaximalLimitLevel() {
		return maximalLimitLevelInLitres;
	}

	/**
	 * Valid indices run from 0 to getNumberOfPumps() - 1; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public double getPumpCapacity(int pumpIndex) {
		return pumpCapacities[pumpIndex];
	}

	public @NonNull SteamBoilerCharacteristics setNumberOfPumps(int numberOfPumps, double pumpCapacity) {
		SteamBoilerCharacteristics characteristics = new SteamBoilerCharacteristics(this);
		characteristics.numberOfPumps = numberOfPumps;
		// Arrays.copyOf truncates or pads with zeros, and the loop then fills only the added slots
		// from the old count upward. For example, DEFAULT.setNumberOfPumps(6, 5.0) gives [4, 4, 4,
		// 4, 5, 5], while setNumberOfPumps(2, 5.0) gives [4, 4] and ignores pumpCapacity. A
		// negative count throws NegativeArraySizeException.
		characteristics.pumpCapacities = Arrays.copyOf(pumpCapacities, numberOfPumps);
		for (int i = this.numberOfPumps; i < numberOfPumps; ++i) {
			characteristics.pumpCapacities[i] = pumpCapacity;
		}
		return characteristics;
	}

	public @NonNull SteamBoilerCharacteristics setCapacity(double capacityInLitres) {
		SteamBoilerCharacteristics characteristics = new SteamBoilerCharacteristics(this);
		characteristics.capacityInLitres = capacityInLitres;
		return characteristics;
	}

	public @NonNull SteamBoilerCharacteristics setEvacuationRate(double evacuationRateInLitresPerSecond) {
		SteamBoilerCharacteristics characteristics = new SteamBoilerCharacteristics(this);
		characteristics.evacuationRateInLitresPerSecond = evacuationRateInLitresPerSecond;
		return characteristics;
	}

	/**
	 * The two bounds are stored as given, with no check that the minimum is below the maximum.
	 */
	public @NonNull SteamBoilerCharacteristics setNormalLevelRange(double minimalNormalLevelInLitres, double maximalNormalLevelInLitres) {
		SteamBoilerCharacteristics characteristics = new SteamBoilerCharacteristics(this);
		characteristics.minimalNormalLevelInLitres = minimalNormalLevelInLitres;
		characteristics.maximalNormalLevelInLitres = maximalNormalLevelInLitres;
		return characteristics;
	}

	/**
	 * As with the normal range, nothing checks that these limits enclose the normal range.
	 */
	public @NonNull SteamBoilerCharacteristics setLimitLevelRange(double minimalLimitLevelInLitres, double maximalLimitLevelInLitres) {
		SteamBoilerCharacteristics characteristics = new SteamBoilerCharacteristics(this);
		characteristics.minimalLimitLevelInLitres = minimalLimitLevelInLitres;
		characteristics.maximalLimitLevelInLitres = maximalLimitLevelInLitres;
		return characteristics;
	}

	public @NonNull SteamBoilerCharacteristics setMaximalSteamRate(double maximalSteamRateInLitresPerSecond) {
		SteamBoilerCharacteristics characteristics = new SteamBoilerCharacteristics(this);
		characteristics.maximalSteamRateInLitresPerSecond = maximalSteamRateInLitresPerSecond;
		return characteristics;
	}

	public @NonNull SteamBoilerCharacteristics setPumpCapacity(int pumpIndex, double pumpCapacity) {
		SteamBoilerCharacteristics characteristics = new SteamBoilerCharacteristics(this);
		// The write goes to the copy's own array, so the receiver is unchanged. The index must be
		// below the pump count or ArrayIndexOutOfBoundsException is thrown.
		characteristics.pumpCapacities[pumpIndex] = pumpCapacity;
		return characteristics;
	}

	////////////////////////////////////////////////////////////////////////////
	//
	// Implementation
	//
	////////////////////////////////////////////////////////////////////////////

	private SteamBoilerCharacteristics() {
		// The defaults nest the normal band (200 to 300 litres) inside the limit band (100 to 400)
		// within a 500-litre capacity, with four pumps of 4.0 each.
		numberOfPumps = 4;
		capacityInLitres = 500.0;
		evacuationRateInLitresPerSecond = 5.0;
		maximalSteamRateInLitresPerSecond = 10.0;
		minimalNormalLevelInLitres = 200.0;
		maximalNormalLevelInLitres = 300.0;
		minimalLimitLevelInLitres = 100.0;
		maximalLimitLevelInLitres = 400.0;
		pumpCapacities = new double[numberOfPumps];
		for (int i = 0; i != pumpCapacities.length; ++i) {
			pumpCapacities[i] = 4.0;
		}
	}

	private SteamBoilerCharacteristics(SteamBoilerCharacteristics characteristics) {
		this.numberOfPumps = characteristics.numberOfPumps;
		this.capacityInLitres = characteristics.capacityInLitres;
		this.evacuationRateInLitresPerSecond = characteristics.evacuationRateInLitresPerSecond;
		this.maximalSteamRateInLitresPerSecond = characteristics.maximalSteamRateInLitresPerSecond;
		this.minimalNormalLevelInLitres = characteristics.minimalNormalLevelInLitres;
		this.maximalNormalLevelInLitres = characteristics.maximalNormalLevelInLitres;
		this.minimalLimitLevelInLitres = characteristics.minimalLimitLevelInLitres;
		this.maximalLimitLevelInLitres = characteristics.maximalLimitLevelInLitres;
		// numberOfPumps here is the count just copied at the top of the constructor. A new array
		// is allocated rather than sharing the source's, so later writes to this array leave the
		// source untouched.
		this.pumpCapacities = new double[numberOfPumps];
		for (int i = 0; i != pumpCapacities.length; ++i) {
			this.pumpCapacities[i] = characteristics.pumpCapacities[i];
		}
	}

	private int numberOfPumps;
	private double capacityInLitres;
	private double evacuationRateInLitresPerSecond;
	private double maximalSteamRateInLitresPerSecond;
	private double minimalNormalLevelInLitres;
	private double maximalNormalLevelInLitres;
	private double minimalLimitLevelInLitres;
	private double maximalLimitLevelInLitres;
	private double[] pumpCapacities;

}
