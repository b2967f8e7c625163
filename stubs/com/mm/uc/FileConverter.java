package com.mm.uc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;

/**
 * Stand-in for the player component's file converter (local recording to MP4). A stand-in recording holds no video,
 * so the "MP4" is the recording's frames again, which the stand-in file player plays; a file that is not a
 * recording fails.
 */
public final class FileConverter {
	public static boolean toMp4(String src, String dst) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(src));
			try {
				if (!Player.RECORD_HEADER.equals(in.readLine())) {
					return false;
				}
				Writer out = new FileWriter(dst);
				out.write(Player.RECORD_HEADER + "\n");
				for (String line = in.readLine(); line != null; line = in.readLine()) {
					out.write(line + "\n");
				}
				out.close();
				return true;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
