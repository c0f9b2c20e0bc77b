/*
 * Stand-in for the sensor middleware's modality: a name, equal by name.
 */
package ie.ucd.sixth.core.sensor.data;

public class Modality {

	private final String name;

	/*
	 * Creates the modality of the given name
	 */
	public Modality(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Modality && name.equals(((Modality) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
