/*
 * Maps a dialog-text identifier to its fixed English text, the same in every locale.
 */
package com.fyber.utils;

import com.fyber.Fyber.Settings.UIStringIdentifier;

/**
 * The texts of the library's dialogs.
 */
public final class UIStrings {

	public static String get(UIStringIdentifier id) {
		switch (id) {
		case RV_ERROR_DIALOG_MESSAGE_DEFAULT:
			return "The video could not be played. Please try again later.";
		case RV_FORFEIT_DIALOG_TITLE:
			return "Leave the video?";
		case RV_REDIRECT_DIALOG_MESSAGE_MARKET:
			return "This opens the app store. Leave the video?";
		// Any identifier not listed above gets the browser-leaving question.
		default:
			return "This opens your browser. Leave the video?";
		}
	}
}
