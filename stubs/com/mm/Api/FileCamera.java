package com.mm.Api;

/** Stand-in for the media API's local file camera: plays a file that the player recorded. */
public class FileCamera extends Camera {
	private String filePath;

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
