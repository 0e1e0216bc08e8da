/*
 * Holds two unit names with a factor and an offset, and has no setters, so the values are fixed
 * after construction. The constructor throws a checked Exception when either unit name is null.
 * Factor and offset are stored unchecked, so zero or NaN pass through.
 */
package norraren.app.futurepia.messenger.model.unit;

public class UnitConversion {
	private String originalUnit;
	private String targetUnit;
	private double factor;
	private double offset;

	public UnitConversion(String originalUnit, String targetUnit, double factor, double offset) throws Exception {
		if(originalUnit == null) {
			throw new Exception("invalid originalUnit");
		}

		if(targetUnit == null) {
			throw new Exception("invalid targetUnit");
		}

		this.originalUnit = originalUnit;
		this.targetUnit = targetUnit;
		this.factor = factor;
		this.offset = offset;
	}

	public double getFactor() {
		return factor;
	}

	public String getOriginalUnit() {
		return originalUnit;
	}

	public double getOffset() {
		return offset;
	}

	public String getTargetUnit() {
		return targetUnit;
	}
}
