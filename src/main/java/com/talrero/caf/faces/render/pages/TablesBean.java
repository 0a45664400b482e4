/*
 * Holds seven people in one selectable table provider created in the constructor, so row
 * selections stay with the bean for as long as it lives. getSelected reads those selections back
 * as names.
 */
package com.talrero.caf.faces.render.pages;

import com.talrero.caf.faces.data.object.SelectableListTableContentProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Page bean of render/table.xhtml: a selectable list of people, kept in the session.
 */
public class TablesBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public static class Person implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String name;
		private final int age;

		public Person(String name, int age) {
			this.name = name;
			this.age = age;
		}

		public String getName() { return name; }
		public int getAge() { return age; }
	}

	private final SelectableListTableContentProvider people;

	public TablesBean() {
		List<Person> list = new ArrayList<Person>();
		// names and ages are parallel arrays. The loop runs over names, so ages needs at least as
		// many entries.
		String[] names = { "Dora", "Al", "Eve", "Bob", "Cy", "Fay", "Gus" };
		int[] ages = { 41, 29, 35, 52, 23, 47, 31 };
		for (int i = 0; i < names.length; i++)
			list.add(new Person(names[i], ages[i]));
		people = new SelectableListTableContentProvider(list, "#{person.name}", "person");
	}

	public SelectableListTableContentProvider getPeople() { return people; }

	/**
	 * Each selected row is cast to Person, and the names are joined by spaces with the trailing
	 * space trimmed. For example, Al and Eve give "Al Eve", and no selection gives "".
	 */
	public String getSelected() {
		StringBuilder b = new StringBuilder();
		for (Object row : people.getSelectedRows())
			b.append(((Person) row).getName()).append(" ");
		return b.toString().trim();
	}
}
