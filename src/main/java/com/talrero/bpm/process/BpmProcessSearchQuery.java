package com.talrero.bpm.process;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.util.LogUtils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Search for process instances
 *
 */
public class BpmProcessSearchQuery  implements Serializable {
  
  boolean allTerms = false;
  
  /**
   * Any negative value other than the documented -1 carries no meaning in this class; it is stored
   * as given.
   */
  int maxResults = -1;
  
  List<BpmProcessSearchQueryTerm> terms = new ArrayList<BpmProcessSearchQueryTerm>();

  /**
   * Copy Constructor for the BpmProcessSearchQuery.
   * 
   * @param queryToCopy
   *        The query used to contruct the new copy.
   */  
  public BpmProcessSearchQuery(BpmProcessSearchQuery queryToCopy) {
    // allTerms is not copied, so the copy starts with the flag false even though its terms are
    // copied over.
    this.maxResults = queryToCopy.maxResults;
    BpmProcessSearchQueryTerm[] queryTerms = queryToCopy.getTerms();
    for(int i=0; i < queryTerms.length; i++) {
      BpmProcessSearchQueryTerm queryTerm = queryTerms[i];
      if(queryTerm == null) {
        continue;
      }
      BpmProcessSearchQueryTerm term = new BpmProcessSearchQueryTerm();
      // Each term is rebuilt field by field so the copy does not share term objects with the
      // source; the value object itself is still shared.
      term.setField(queryTerm.field);
      term.setOperator(queryTerm.operator);
      term.setValue(queryTerm.value);
      terms.add(term);
    }
  }
  
  /**
   * Constructor for OB.
   */  
  public BpmProcessSearchQuery() {
    // Empty constructor for OB
  }

  /**
   * The maximum number of results returned (-1 for no limit)
   * @return
   */
  public int getMaxResults() {
    return maxResults;
  }
  public void setMaxResults(int maxResults) {
    this.maxResults = maxResults;
  }
  
  /**
   * Adds a search criterias.
   * @param field
   *          The field name to search criterion for.
   * @param operator
   *          The operator to use in the search criterion.
   * @param value
   *          The value to use in the search criterion.
   * @return
   *          The constructed search criterias.
   */
  public BpmProcessSearchQueryTerm addTerm(String field, String operator, Object value) {
    BpmProcessSearchQueryTerm term = new BpmProcessSearchQueryTerm();
    term.setField(field);
    term.setOperator(operator);
    term.setValue(value);
    terms.add(term);
    // The term is returned still linked into the list, so changes made through it affect this
    // query directly.
    return term;
  }
  
  /**
   * The search criteria terms.
   * @return
   */
  public BpmProcessSearchQueryTerm[] getTerms() {
    // Bean properties of type BpmProcessSearchQueryTerm are collected only while the list is still
    // empty and they were not collected before, so explicitly added terms suppress this discovery.
    if(!allTerms && terms.size() == 0) {
      // Add all properties of type BpmProcessSearchQueryTerm
      try {
        Class<?> beanClass = getClass();
        // Introspection uses the runtime class, so subclasses can expose extra term properties
        // through getters and have them picked up here.
        BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
        PropertyDescriptor[] descArray = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < descArray.length; i++) {
          PropertyDescriptor pd = descArray[i];
          if(BpmProcessSearchQueryTerm.class.isAssignableFrom(pd.getPropertyType())) {
            Method readMethod = pd.getReadMethod();
            // A getter returning null adds a null entry, which is why removeTerm(String) checks
            // each term for null.
            terms.add((BpmProcessSearchQueryTerm)readMethod.invoke(this, (Object[])null));
          }
        }
        // Set only after every property was read, so a failed pass leaves the flag false and is
        // retried on the next call.
        allTerms = true; // Should be done only once
      }
      catch(Exception e) {
        LogUtils.log(e);
        // Any failure is logged and an empty array returned, but terms already added during the
        // failed pass remain in the list.
        return new BpmProcessSearchQueryTerm[0];
      }
    }
    return terms.toArray(new BpmProcessSearchQueryTerm[terms.size()]);
  }
  
  /**
   * Removes a search criterion.
   * @param term
   *          The criterions to remove.
   * @return
   *          <code>true</code> if the term could be removed, <code>false</code>
   *          otherwise.
   */
  public boolean removeTerm(BpmProcessSearchQueryTerm term) {
    return terms.remove(term);
  }

  /**
   * Removes a search criterion.
   * @param fieldName
   *          The field name to search criterion for, that should be removed.
   * @return
   *          <code>true</code> if the criterion could be removed, <code>false</code>
   *          otherwise.
   */
  public boolean removeTerm(String fieldName) {
    boolean hasBeenRemoved = false;
    List<BpmProcessSearchQueryTerm> termsToRemove = new ArrayList<BpmProcessSearchQueryTerm>();
    // Goes through getTerms so discovered bean properties can be matched and removed as well as
    // added terms.
    for (BpmProcessSearchQueryTerm term : this.getTerms()) {
      if(term != null) {
        if(StringTools.equals(fieldName, term.getField(), true)) {
          termsToRemove.add(term);
        }
      }
    }
    // Matches are gathered first and removed afterwards, so the term list is never changed while
    // it is being iterated.
    for (BpmProcessSearchQueryTerm term : termsToRemove) {
      // Only the result of the last removal is kept; with several matches the return value
      // reflects the final one alone.
      hasBeenRemoved = this.removeTerm(term);
    }
    return hasBeenRemoved;
  }
  
  /**
   * Resets the list of search criteria.
   */
  public void clearTerms() {
    terms.clear();
  }
  
  private static final long serialVersionUID = -4449596951902582816L;
}
