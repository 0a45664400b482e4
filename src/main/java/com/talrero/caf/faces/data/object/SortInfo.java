package com.talrero.caf.faces.data.object;

import com.talrero.caf.faces.data.IContentProvider;
import com.talrero.caf.faces.data.ISortInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.el.ELException;
import javax.el.PropertyNotFoundException;

/**
 * <h1>SortInfo</h1>
 * 
 * Default {@link ISortInfo} implementation. This class is a very simple container for sort information.
 * 
 */
public class SortInfo implements ISortInfo, Serializable {
  private static final long serialVersionUID = 1209288768449754426L;

  /**
   * <h1>Ordinal</h1>
   * 
   * This object stores the key and the associated direction.
   */
  public static class Ordinal implements Serializable {
    private static final long serialVersionUID = 6066426162126065272L;
    public Object key;
    public boolean ascending;

    public Ordinal() {
    }

    public Ordinal(Object key, boolean ascending) {
      this.key = key;
      this.ascending = ascending;
    }

  }

  protected List<Ordinal> m_ordinals = new ArrayList<Ordinal>();

  /**
   * Constructor
   */
  public SortInfo() {
  }

  /**
   * Constructor
   * 
   * @param s
   * serialized string format (i.e. "Column1-,Column3+"). If this is null,
   * it will be treated as an empty info.
   */
  public SortInfo(String s) {
    fromString(s);
  }

  /**
   * Copy constructor
   * 
   * @param sort
   */
  public SortInfo(ISortInfo sort) {
    for (int i = 1; i <= sort.size(); i++) {
      Object key = sort.getKey(i);
      boolean ascending = sort.isAscending(i);
      m_ordinals.add(new Ordinal(key, ascending));
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ISortInfo) {
      ISortInfo sort = (ISortInfo) o;
      if (this.size() != sort.size())
        return false;
      for (int i = 0; i < m_ordinals.size(); i++) {
        Ordinal ordinal = m_ordinals.get(i);
        // The other info's ordinals are 1-based, while this list is 0-based, hence the i + 1.
        if (!ordinal.key.equals(sort.getKey(i + 1)) || ordinal.ascending != sort.isAscending(i + 1)) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // The hash comes from the string form. Infos whose keys print the same also hash the same.
    return this.toString().hashCode();
  }

  /**
   * Return comma delimited string containing ordinals and associated directions. Example:
   * <p>
   * 
   * <pre>
   *  Column1+,Column2-
   * </pre>
   * 
   * <p>
   * The result of toString() may be used as the argument to a future SortInfo and still produce the same result.
   */
  @Override
  public String toString() {
    if (m_ordinals.size() < 1) {
      return "";
    }
    StringBuffer b = new StringBuffer(m_ordinals.size() * 32);
    for (int i = 0; i < m_ordinals.size(); i++) {
      Ordinal ordinal = m_ordinals.get(i);
      b.append(ordinal.key).append(ordinal.ascending ? "+" : "-").append(",");
    }
    // Removes the trailing comma. For keys A ascending and B descending, the result is "A+,B-".
    b.deleteCharAt(b.length() - 1);
    return b.toString();
  }

  /**
   * Get ordinal count in current info.
   * 
   * @return number of ordinals managed by this info.
   */
  public int size() {
    return m_ordinals.size();
  }

  /**
   * @param ordinal
   * Ordinal index. 1-based
   * @return key (Object).
   * @throws IndexOutOfBoundsException
   * If out-of-bounds
   */
  public Object getKey(int ordinal) {
    return getOrdinal(ordinal).key;
  }

  /**
   * @param ordinal
   * Ordinal index. 1-based
   * @return true if ordinal is in ascending order
   * @throws IndexOutOfBoundsException
   * If out-of-bounds
   */
  public boolean isAscending(int ordinal) {
    return getOrdinal(ordinal).ascending;
  }

  /**
   * @return ascending status of the given key, or true if the key is not sorted on.
   */
  public boolean isAscending(Object key) {
    for (int i = 0; i < m_ordinals.size(); i++) {
      Ordinal ordinal = m_ordinals.get(i);
      if (ordinal.key.equals(key)) {
        return ordinal.ascending;
      }
    }
    return true;
  }

  /**
   * @return 1-based ordinal of the given key, or 0 if the key is not sorted on.
   */
  public int getOrdinal(Object key) {
    for (int i = 0; i < m_ordinals.size(); i++) {
      Ordinal ordinal = m_ordinals.get(i);
      if (ordinal.key.equals(key)) {
        return i + 1;
      }
    }
    return 0;
  }

  /**
   * @return Content provider mapping each key to its 1-based ordinal. This provider <b>is</b> read-only.
   */
  public IContentProvider getOrdinals() {
    return new OrdinalsContentProvider();
  }

  /**
   * @return Content provider to match keys individually against ascending status. This provider
   * <b>is</b> read-only.
   */
  public IContentProvider getAscendings() {
    return new AscendingsContentProvider();
  }

  /**
   * @param ordinal
   * Ordinal number to toggle. 1-based.
   * @throws IndexOutOfBoundsException
   * If out-of-bounds
   */
  public void toggleAscending(int ordinal) {
    Ordinal o = getOrdinal(ordinal);
    o.ascending = !o.ascending;
  }

  /**
   * Append header to ascending info.
   * 
   * @param key
   * Non-null. Becomes the least significant ordinal
   * @param ascending
   * Ascending status for ordinal.
   * @throws NullPointerException
   * If key is null
   */
  public void add(Object key, boolean ascending) {
    add(m_ordinals.size() + 1, key, ascending);
  }

  /**
   * Inserts header into info list.
   * 
   * @param ordinal
   * Ordinal number to be inserted. Remaining ordinals are shifted by 1. Range is 1-based.
   * @param key
   * Non-null key.
   * @param ascending
   * If key is to be ascending
   * @throws NullPointerException
   * If key is null
   * @throws IndexOutOfBoundsException
   * If out-of-bounds
   */
  public void add(int ordinal, Object key, boolean ascending) {
    // Insertion allows size() + 1, which appends after the last ordinal.
    if (!(ordinal >= 1 && ordinal <= size() + 1)) {
      throw new IndexOutOfBoundsException("!(1 >= " + ordinal + " >= " + (size() + 1) + ")");
    }
    if (key == null) {
      throw new NullPointerException("key");
    }
    m_ordinals.add(ordinal - 1, new Ordinal(key, ascending));
  }

  /**
   * @param ordinal
   * Ordinal number to be deleted. Remaining ordinals are shifted by 1.
   * @throws IndexOutOfBoundsException
   * If out-of-bounds
   */
  public void remove(int ordinal) {
    if (!(ordinal >= 1 && ordinal <= size())) {
      throw new IndexOutOfBoundsException("!(1 >= " + ordinal + " >= " + size() + ")");
    }
    m_ordinals.remove(ordinal - 1);
  }

  /**
   * Move a priority ordinal to another location. Ordinal 1 is the most significant.
   * 
   * @param fromOrdinal
   * Index of ordinal to move. 1-based.
   * @param toOrdinal
   * Destination index to move ordinal. 1-based.
   * @throws IndexOutOfBoundsException
   * If out-of-bounds
   */
  public void move(int fromOrdinal, int toOrdinal) {
    if (!(fromOrdinal >= 1 && fromOrdinal <= size())) {
      throw new IndexOutOfBoundsException("!(1 >= " + fromOrdinal + " >= " + size() + ")");
    }
    if (!(toOrdinal >= 1 && toOrdinal <= size())) {
      throw new IndexOutOfBoundsException("!(1 >= " + toOrdinal + " >= " + (size() + 1) + ")");
    }
    // The ordinal is removed before it is reinserted, so toOrdinal is counted against the
    // shortened list. Moving 1 to 3 in [A,B,C] gives [B,C,A].
    Ordinal o = m_ordinals.remove(fromOrdinal - 1);
    m_ordinals.add(toOrdinal - 1, o);
  }

  /** Remove all ordinals from info. */
  public void clear() {
    m_ordinals.clear();
  }

  /**
   * Initialize/update internal structure from specified serialized ordinal string.
   * 
   * @param s
   * String to load. Can be null.
   * <p>
   * Passing null clears all ordinals from info.
   */
  public void fromString(String s) {
    m_ordinals.clear();
    if (s == null || s.length() < 1) {
      return;
    }
    // Empty tokens are skipped by StringTokenizer, so "A,,B" yields two ordinals.
    StringTokenizer i = new StringTokenizer(s, ",");
    while (i.hasMoreTokens()) {
      boolean ascending = true;
      String key = i.nextToken();
      // A trailing "-" means descending. A "+" or no suffix means ascending, so "Col1" and "Col1+"
      // parse the same.
      if (key.endsWith("-")) {
        key = key.substring(0, key.length() - 1);
        ascending = false;
      } else if (key.endsWith("+")) {
        key = key.substring(0, key.length() - 1);
      }
      m_ordinals.add(new Ordinal(key, ascending));
    }
  }

  /**
   * Get ordinal structure from specified index.
   * 
   * @param ordinal
   * Index of ordinal
   * @return Ordinal for specified index. Not null.
   * @throws IndexOutOfBoundsException
   * If out-of-bounds
   */
  protected Ordinal getOrdinal(int ordinal) {
    if (!(ordinal >= 1 && ordinal <= size())) {
      throw new IndexOutOfBoundsException("!(1 >= " + ordinal + " >= " + size() + ")");
    }
    return m_ordinals.get(ordinal - 1);
  }

  /**
   * <h1>OrdinalsContentProvider</h1>
   * 
   * Content provider implementation for {@link ISortInfo#getOrdinals()}.
   */
  public class OrdinalsContentProvider implements IContentProvider {
    public String toString() {
      Object[] keys = getPropertyKeys();
      StringBuffer b = new StringBuffer(keys.length * 32);
      for (int i = 0; i < keys.length; i++) {
        b.append(i > 0 ? "," : "").append(keys[i]);
      }
      return b.toString();
    }

    public Object[] getPropertyKeys() {
      Object[] keys = new Object[m_ordinals.size()];
      for (int i = 0; i < m_ordinals.size(); i++) {
        Ordinal ordinal = m_ordinals.get(i);
        keys[i] = ordinal.key;
      }
      return keys;
    }

    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
      return Integer.class;
    }

    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
      // Returns 0 when the key is not in the info.
      return new Integer(SortInfo.this.getOrdinal(propertyKey));
    }

    public boolean hasProperty(Object propertyKey) {
      // Every key reports as present. Keys that are not sorted on give ordinal 0, or true for
      // ascending.
      return true;
    }
  }

  /**
   * <h1>AscendingsContentProvider</h1>
   * 
   * Content provider implementation for {@link ISortInfo#getAscendings()}.
   */
  public class AscendingsContentProvider extends OrdinalsContentProvider {
    public Class<?> getType(Object propertyKey) throws PropertyNotFoundException {
      return Boolean.class;
    };

    public Object getValue(Object propertyKey) throws ELException, PropertyNotFoundException {
      return (SortInfo.this.isAscending(propertyKey) ? Boolean.TRUE : Boolean.FALSE);
    };
  }

}
