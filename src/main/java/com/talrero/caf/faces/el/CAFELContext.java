package com.talrero.caf.faces.el;

import javax.el.ELContext;

/**
 * The EL context the CAF faces contexts hand out: it wraps the EL context of
 * the JSF implementation, so CAF code can tell its own contexts apart and
 * wrap them further.
 */
public class CAFELContext extends ELContextWrapper
{
	/**
	 * Every call is passed to the wrapped context; only the type sets CAF contexts apart.
	 */
	public CAFELContext(ELContext wrapped)
	{
		super(wrapped);
	}
}
