/*
 * Decides from the end of a link whether it names an audio or video file type that it lists,
 * comparing the lowercased link with each extension.
 */
package hu.jalmetra.scormplayer.util;

import java.util.Locale;

/**
 * Tells by a link's file extension whether it is audio or video that Android plays.
 */
public class MediaSupport {

	private static final String[] AUDIO = { "mp3", "m4a", "aac", "wav", "ogg", "oga", "flac", "mid", "midi", "amr", "opus" };

	private static final String[] VIDEO = { "mp4", "m4v", "3gp", "3gpp", "webm", "mkv", "ts" };

	public static boolean isSupportedAudio(String url) {
		return hasExtension(url, AUDIO);
	}

	public static boolean isSupportedVideo(String url) {
		return hasExtension(url, VIDEO);
	}

	private static boolean hasExtension(String url, String[] extensions) {
		// Locale.ENGLISH keeps lowercasing the same on every device language, e.g. "Clip.MP4"
		// becomes "clip.mp4".
		String name = url.toLowerCase(Locale.ENGLISH);
		for (String extension : extensions) {
			// The dot is part of the match, so "x.ts" matches but "hosts" does not. A link must
			// end with the extension itself.
			if (name.endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}
}
