/*
 * Outcomes of syncing one file. Each one carries a readable label from getName, which differs from
 * the constant's name().
 */
package com.draderen.library.lottusse;

/**
 * Result of syncing one file with the content server.
 */
public enum LottusseUpdateStatus {
	UPDATED("Updated"),
	NO_UPDATE_NEEDED("No update needed"),
	TIMESTAMP_DOWNLOAD_ERROR("Timestamp download error"),
	CONTENT_DOWNLOAD_ERROR("Content download error"),
	WRITE_FILE_ERROR("Write file error");

	private final String name;

	LottusseUpdateStatus(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
