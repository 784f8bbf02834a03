package com.dravirix.neirushop.util;

public class CheckNum {

	/**
	 * A mainland mobile number: 11 digits starting with 1.
	 */
	public static boolean isTelNumberValid(String number) {
		// matches must cover the whole string, so spaces or a country prefix fail. A null number
		// throws.
		return number.matches("1\\d{10}");
	}

	/**
	 * A landline number, with or without an area code (e.g. 021-12345678), or a mobile number.
	 */
	public static boolean isPhoneNumberValid(String number) {
		return number.matches("(0\\d{2,3}-?)?\\d{7,8}") || isTelNumberValid(number);
	}

	/**
	 * An 18-character ID card number: 17 digits and a check character (0-9 or X) that matches
	 * them.
	 */
	public static boolean checkIdcard(String idcard) {
		if (!idcard.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Only digits get this far, so subtracting '0' gives the digit's value.
			sum += (idcard.charAt(i) - '0') * weights[i];
		}
		// The remainder of the weighted sum picks the expected check character. For example, a
		// remainder of 2 expects X.
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(idcard.charAt(17));
	}
}
