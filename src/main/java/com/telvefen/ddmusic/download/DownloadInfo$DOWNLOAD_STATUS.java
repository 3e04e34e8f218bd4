package com.telvefen.ddmusic.download;

public enum DownloadInfo$DOWNLOAD_STATUS {
	/**
	 * Each value string equals its constant name, which is what fromCursor parses back with
	 * valueOf.
	 */
	WAITING("WAITING"),
	DOWNLOADING("DOWNLOADING"),
	DOWNLOAD_PAUSE("DOWNLOAD_PAUSE"),
        DOWNLOAD_STOP("DOWNLOAD_STOP"),
	COMPLETED("COMPLETED"),
	FAILED("FAILED"),
	CANCELED("CANCELED");
	private final String value;
	DownloadInfo$DOWNLOAD_STATUS(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
