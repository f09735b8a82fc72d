/*
 * Holds a sensor's display name and its SensorType, both fixed in the constructor and only read
 * afterwards.
 */
package tw.com.synerix.ihomesentry;

public class SensorInfo {

	private String mName;
	private SensorType mType;

	public SensorInfo(String name, SensorType type) {
		this.mName = name;
		this.mType = type;
	}

	public String getName() {
		return mName;
	}

	public SensorType getSensorType() {
		return mType;
	}

	public enum SensorType {
		ADD, Temperature, Switch,
	}

}
