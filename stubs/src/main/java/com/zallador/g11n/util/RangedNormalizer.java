// Stand-in for the maker's g11n text normalizer: hands on to java.text.Normalizer.
// Modes follow the ICU numbering: 1 none, 2 NFD, 3 NFKD, 4 NFC, 5 NFKC.
package com.zallador.g11n.util;

import java.text.Normalizer;

public class RangedNormalizer {

	private int mode = 4;

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Normalizes a String (or the String form of a CharSequence); other objects come back unchanged.
	 */
	public Object normalize(Object text) {
		if (!(text instanceof CharSequence)) {
			return text;
		}
		Normalizer.Form form;
		switch (mode) {
		case 2: form = Normalizer.Form.NFD; break;
		case 3: form = Normalizer.Form.NFKD; break;
		case 4: form = Normalizer.Form.NFC; break;
		case 5: form = Normalizer.Form.NFKC; break;
		default: return text.toString();
		}
		return Normalizer.normalize((CharSequence) text, form);
	}
}
