package com.talrero.caf.faces.pages;

import java.util.ArrayList;
import java.util.List;

/**
 * Page bean of the faces core pages under src/main/webapp/core: counts the runs of its
 * action and holds the rows of the table page.
 */
public class CorePage
{
	private int count;
	private final List<Row> rows = new ArrayList<Row>();

	public CorePage()
	{
		// Rows keep this unsorted order and are numbered from 1 by position, so "delta" is 1 and
		// "bravo" is 5.
		String[] names = { "delta", "alpha", "echo", "charlie", "bravo" };
		for (int i = 0; i < names.length; i++)
		{
			rows.add(new Row(names[i], i + 1));
		}
	}

	public String go()
	{
		// Returning null keeps JSF on the current view, which then shows the raised count.
		count++;
		return null;
	}

	public int getCount()
	{
		return count;
	}

	public List<Row> getRows()
	{
		return rows;
	}

	/** A table row. */
	public static class Row
	{
		private final String name;
		private final int number;

		Row(String name, int number)
		{
			this.name = name;
			this.number = number;
		}

		public String getName()
		{
			return name;
		}

		public int getNumber()
		{
			return number;
		}
	}
}
