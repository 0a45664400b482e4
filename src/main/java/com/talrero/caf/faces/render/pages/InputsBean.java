/*
 * Holds the values posted by a form of inputs, with one property for each field, and getSummary
 * reports them all in one string. Every field stays null until its setter is called.
 */
package com.talrero.caf.faces.render.pages;

import com.talrero.caf.faces.data.object.DateRange;

import java.io.Serializable;
import java.util.Date;

/**
 * Page bean of render/inputs.xhtml: the values the inputs post.
 */
public class InputsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String email;
	private Date date;
	private DateRange range;
	private Integer count;
	private String color;
	private String notes;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public DateRange getRange() { return range; }
	public void setRange(DateRange range) { this.range = range; }
	public Integer getCount() { return count; }
	public void setCount(Integer count) { this.count = count; }
	public String getColor() { return color; }
	public void setColor(String color) { this.color = color; }
	public String getNotes() { return notes; }
	public void setNotes(String notes) { this.notes = notes; }

	/** What the bean holds after a post, for the page to show. */
	public String getSummary() {
		// Null fields print as "null". A date shows as its milliseconds since the epoch, and a
		// range as relative/fixed. With only name "Ann" set, the result is
		// "name=Ann;email=null;date=null;range=null;count=null;color=null;notes=null".
		return "name=" + name + ";email=" + email + ";date=" + (date != null ? date.getTime() : null)
			+ ";range=" + (range != null ? range.getRelativeRange() + "/" + range.getFixedRange() : null)
			+ ";count=" + count + ";color=" + color + ";notes=" + notes;
	}
}
