package com.lorbelia.tools.Utils;

/**
 * Checks for the register form.
 */
public class PasswdCheck {

	/** The e-mail format LoginActivity accepts. */
	public static boolean testUsernameType(String name) {
		return name.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
	}

	/** 6 to 16 letters or digits; an empty password fails. */
	public static boolean isValidPasswords(String p) {
		return p.matches("[A-Za-z0-9]{6,16}");
	}
}
