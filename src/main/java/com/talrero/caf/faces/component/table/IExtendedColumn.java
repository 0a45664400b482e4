package com.talrero.caf.faces.component.table;

import java.io.IOException;

import javax.faces.context.FacesContext;

/**
 * This interface provide additional column properties for controlling the rendering of UIData columns.
 */
public interface IExtendedColumn {

	// exportable property used by caf UIData table
	abstract public boolean isExportable();
	abstract public void setExportable(boolean exportable);

	// align property used by caf UIData table
	abstract public String getAlign();
	abstract public void setAlign(String align);

	// sort ordered property used by caf UIData table
	abstract public boolean isAscending();
	abstract public void setAscending(boolean ascending);

	// grouping property used by caf UIData table
	abstract public String getGroup();
	abstract public void setGroup(String group);

	// hiding property used by caf UIData table
	abstract public boolean isHidden();
	abstract public void setHidden(boolean hidden);

	// label property used by caf UIData table
	abstract public String getLabel();
	abstract public void setLabel(String label);

	// nowrap property used by caf UIData table
	abstract public boolean isNowrap();
	abstract public void setNowrap(boolean nowrap);

	// optional property used by caf UIData table
	abstract public boolean isOptional();
	abstract public void setOptional(boolean optional);

	// ordinal property used by e:UIData
	abstract public int getOrdinal();
	abstract public void setOrdinal(int ordinal);

	// secondary property used by caf UIData table
	abstract public boolean isSecondary();
	abstract public void setSecondary(boolean secondary);
	abstract public int getSecondaryEnd();
	abstract public void setSecondaryEnd(int secondaryEnd);
	abstract public int getSecondaryStart();
	abstract public void setSecondaryStart(int secondaryStart);

	// sort property used by caf UIData table
	abstract public Object getSort();
	abstract public void setSort(Object sort);

	// valign attribute used by caf UIData table
	abstract public String getValign();
	abstract public void setValign(String valign);

	// width attribute used by caf UIData table
	abstract public String getWidth();
	abstract public void setWidth(String width);

	// custom renderering for header and footer
	public abstract void encodeHeader(FacesContext context) throws IOException;
	public abstract void encodeFooter(FacesContext context) throws IOException;
}
