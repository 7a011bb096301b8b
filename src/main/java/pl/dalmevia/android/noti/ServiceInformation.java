package pl.dalmevia.android.noti;

/**
 * What the service-info file of one package holds: its library version and application id, with
 * the file's name (the package) and its last-modified time.
 */
public class ServiceInformation {

	private String packageName;
	private long time;
	private int libVersion;
	private long appId;

	public ServiceInformation(String packageName, long time, int libVersion, long appId) {
		this.packageName = packageName;
		this.time = time;
		this.libVersion = libVersion;
		this.appId = appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getTime() {
		return time;
	}

	public int getLibVersion() {
		return libVersion;
	}

	public long getAppId() {
		return appId;
	}
}
