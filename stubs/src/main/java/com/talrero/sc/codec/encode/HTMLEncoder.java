// Stand-in for the maker's codec library: its HTML encoder, handing on to com.talrero.rtl.encode.HTMLEncoder.
package com.talrero.sc.codec.encode;

public final class HTMLEncoder
{
	private static final HTMLEncoder INSTANCE = new HTMLEncoder();

	private HTMLEncoder()
	{
	}

	public static HTMLEncoder encoder()
	{
		return INSTANCE;
	}

	public String encode(String value)
	{
		return com.talrero.rtl.encode.HTMLEncoder.encoder().encode(value);
	}
}
