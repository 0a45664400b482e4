package com.talrero.caf.faces.data.encoding;

import com.talrero.caf.faces.data.object.DefaultSelectItemGroupProvider;
import com.talrero.caf.faces.data.object.DefaultSelectItemProvider;

import java.nio.charset.Charset;

/**
 * The character encodings (charsets) of this Java runtime as select items: the value is the
 * canonical charset name (for example "UTF-16LE"), the label its display name, in name order.
 */
public class CharacterEncodingSelectItemGroupProvider extends DefaultSelectItemGroupProvider
{
	private static final long serialVersionUID = 1L;

	public CharacterEncodingSelectItemGroupProvider()
	{
		super();
		// The map from availableCharsets() is sorted by canonical name, which fixes the item
		// order. Each charset gives one item.
		for (Charset charset : Charset.availableCharsets().values())
		{
			m_items.add(new DefaultSelectItemProvider(charset.displayName(), charset.name()));
		}
	}
}
