/* Stand-in for the host IDE's ServerIdentifier: called members only, plain behaviour (see README). */
package com.lanronia.dbconnection;

public class ServerIdentifier {
	private final EnumServerType serverType;
	private final String hostName;
	private final int port;
	private final String service;
	private final Version serverVersion;

	public ServerIdentifier(EnumServerType serverType, String hostName, int port, String service, int major, int minor) {
		this.serverType = serverType;
		this.hostName = hostName;
		this.port = port;
		this.service = service;
		this.serverVersion = new Version(major, minor);
	}

	public EnumServerType getServerType() {
		return serverType;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	public String getService() {
		return service;
	}

	public Version getServerVersion() {
		return serverVersion;
	}

	public String getAlias() {
		return hostName + ":" + port + ":" + service;
	}

	public String getUniqueIdentifier() {
		return serverType + "@" + getAlias();
	}

	public static class Version {
		private final int major;
		private final int minor;

		Version(int major, int minor) {
			this.major = major;
			this.minor = minor;
		}

		public int getMajor() {
			return major;
		}

		public int getMinor() {
			return minor;
		}
	}
}
