package com.talrero.caf.faces.search.query;

import com.zallador.g11n.util.RangedNormalizer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.FacesContext;

public abstract class BaseSearchQuery implements ISearchQuery, Cloneable, Serializable {
	
	private static final int STATE_NORMAL = 0;
	private static final int STATE_QUOTED = 1;
	
	
	/**
	 * Zero after construction and after clear(). It takes part in equals and hashCode.
	 */
	protected Integer fInvocationID = new Integer(0);
	protected Integer fMaxResults = null;
	protected String fKeywordsField = null;
	protected Map<String,Object> fRefineFields = null;
	protected Boolean fUseOrCondition = Boolean.FALSE;
	
	/**
	 * Cached pre-parsed keyword fields
	 */
	protected transient String[] fKeywordTerms = null;
	/**
	 * Cached normalized keyword terms, each wrapped as a contains term. 
	 */
	protected transient String[] fNormalizedKeywordTerms = null;    // pre-parsed version of the keyword for efficiency
	
	
   private static final long serialVersionUID = 3365705762509977044L;

   /**
    * Returns the search term elements normalized.
    * If the query is null or empty, 
    * then this method returns an empty array of 
    * length 0.  However, if the query is not null
    * it returns an array of parsed terms.  A
    * <code>null</code> value in place of the
    * returned array should never occur, as the
    * returned array could have a length of 
    * zero if there are no search terms.
    * 
    * @param query
    * 
    * @return
    */
   public static String[] getNormalizedSearchTerms(String query) {
      return parseSearchTerms(query, true);
   }
	
	public void clear() {
		fMaxResults = null;
		fKeywordsField = null;
		fKeywordTerms = null;
		fNormalizedKeywordTerms = null;
		fRefineFields = null;
		fUseOrCondition = Boolean.FALSE; 
      fInvocationID = new Integer(0);
	}
	
   public Integer getInvocationID() {
      return fInvocationID;
   }
   public void setInvocationID(Integer invokeID) {
      fInvocationID = invokeID;
   }

   protected Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

	/**
	 * An unset value is reported as -1, so callers cannot tell "unset" apart from an explicit -1.
	 */
	public Integer getMaxResults() {
		if (fMaxResults==null) return -1;
		return fMaxResults;
	}
	
   public void setMaxResults(Integer maxResults) {
      this.fMaxResults = maxResults;
   }
   
	

   public Boolean getUseOrCondition() {
		if (fUseOrCondition==null) return Boolean.FALSE;
		return fUseOrCondition;
	}
   
   public Boolean isUseOrCondition() {
      return getUseOrCondition();
   }

	public void setUseOrCondition(Boolean useOrCondition) {
		this.fUseOrCondition = useOrCondition;
	}

	public String getKeywordsField() {
		return fKeywordsField;
	}

	/**
	 * Both cached term arrays depend on the keywords, so they are dropped here and rebuilt lazily
	 * on the next read.
	 */
	public void setKeywordsField(String keywordsField) {
		this.fKeywordsField = keywordsField;
		fKeywordTerms = null;
		fNormalizedKeywordTerms = null;
	}

	public String[] getKeywordTerms() {
		if (fKeywordTerms==null) {
			fKeywordTerms = parseSearchTerms(getKeywordsField());
		}
		return fKeywordTerms;
	}
   /**
    * Each term is wrapped as a contains term. For example, ab becomes *ab* and *ab stays *ab*. The
    * array is cached and returned directly, so callers must not modify it.
    */
   public String[] getNormalizedKeywordTerms() {
      if (fNormalizedKeywordTerms==null) {
         fNormalizedKeywordTerms = getNormalizedSearchTerms(getKeywordsField());
         
         for (int i = 0; i< fNormalizedKeywordTerms.length; ++i)
            fNormalizedKeywordTerms[i] = makeContainsTerm(fNormalizedKeywordTerms[i]);
      }
     return fNormalizedKeywordTerms; 
   }
	
	/**
	 * Never returns null. An empty map is created on demand and returned live, so changes made to
	 * it affect this query.
	 */
	public Map<String,Object> getRefineFields() {
		if (fRefineFields==null) {
			fRefineFields = new HashMap<String,Object>();
		}
		return fRefineFields;
	}

	public void setRefineFields(Map<String,Object> refineFields) {
	   if (refineFields == null) {
	      this.fRefineFields = null;
	   }
	   else {
           // Simple field shallow copy
	      this.fRefineFields = new HashMap<String,Object>(refineFields);
	   }
	}

	abstract public void populateFromSearchStateString(String searchStateString);
	abstract public String toSearchStateString(ISearchStateOptions searchStateOptions);
	
	
	
	/**
	 * Shallow copy: the clone shares the refine-fields map and the cached term arrays with the
	 * original.
	 */
	public ISearchQuery cloneSearchQuery() {
		try {
			return (ISearchQuery)clone();
		}
		catch (CloneNotSupportedException ex) {
	         FacesContext.getCurrentInstance().getExternalContext().log("Failed to Clone Search Query",ex);
		}
		return null;
	}
	
	
	
	/**
	 * This static method parses the search query
	 * into individual terms separated by whitespace;
	 * double-quoted text forms a single term and
	 * a backslash escapes a double quote.
	 * If the query is null or empty, 
	 * then this method returns an empty array of 
	 * length 0.  However, if the query is not null
	 * it returns an array of parsed terms.  A
	 * <code>null</code> value in place of the
	 * returned array should never occur, as the
	 * returned array could have a length of 
	 * zero if there are no search terms.
	 * 
	 * @param s The search term string to parse.
	 * 
	 * @return The String array containing the
	 * parsed search terms.
	 */
	protected static String[] parseSearchTerms(String s) {
      return parseSearchTerms(s, false);
	}
   
   
   /**
    * Terms are split on Unicode space characters, with quoted text kept together. For example, a
    * "b c" d gives [a, b c, d]. A quote with no closing match runs to the end of the input. An
    * escaped quote at the start of a term is only safe when the term already has content.
    */
   protected static String[] parseSearchTerms(String s, boolean normalize) {
      if (s == null || s.length() < 1) return new String[0];
   
      if (normalize) {
         RangedNormalizer normalizer = new RangedNormalizer();
         normalizer.setMode(4);
         // Normalization happens before parsing, so the term boundaries are found in the
         // normalized text.
         s = (String)normalizer.normalize(s);
      }
      
      List<String> l = new ArrayList<String>(16);
   
      StringBuffer term = null;
      
      int state = STATE_NORMAL;
      String temp;
      char lookback = 0;
      char ch;
      // Remove redundant/repetitive whitespace
      // and return a List of the search terms
      // that could be broken apart using whitespace.
      for (int index = 0; index < s.length(); index++) {
         ch = s.charAt(index);
         switch (state) {
         case STATE_NORMAL:
            if ('"' == ch) {
               if (lookback == '\\') {
                  // Escaped quote: replace the backslash
                  // with the quote char.
                  term.setCharAt(term.length() - 1, ch);
               }
               else {
                  // No prior backslash, so just enter quoted state
                  state = STATE_QUOTED;
               }
            }
            else if (Character.isSpaceChar(ch)) {
               // Runs of whitespace yield no empty terms, because term is null between words.
               if (term != null) {
                  temp = term.toString().trim();
                  if (temp.length() > 0) l.add(temp);
                  term = null;
               }
            }
            else {
               if (term == null) term = new StringBuffer();
               term.append(ch);
            }
            break;
         case STATE_QUOTED:
            switch (ch) {
            case '"':
               if (lookback == '\\') {
                  // Escaped quote: replace the backslash
                  // with the quote char.
                  term.setCharAt(term.length() - 1, ch);
               }
               else {
                  // No prior backslash, so it is really
                  // a closing quote that terminates the
                  // quoted state, so enter normal state
                  state = STATE_NORMAL;
                  if (term != null) {
                     temp = term.toString().trim();
                     if (temp.length() > 0) l.add(temp);
                  }
                  // Text directly after a closing quote starts a new term. For example, "ab"cd
                  // gives [ab, cd].
                  term = null; // suitable for gc'ing.
               }
               break;
            default:
               if (term == null) term = new StringBuffer();
               term.append(ch);
            }
            break;
         }
         // The lookback is the raw previous character, so a backslash before a quote counts as an
         // escape in either state.
         lookback = ch;
      }
      if (term != null) {
         temp = term.toString().trim();
         if (temp.length() > 0) l.add(temp);
         term = null; // suitable for gc'ing.
      }
   
      // Finally:  Convert to an array of the search terms found.
      return l.toArray(new String[l.size()]);
   }
   
   
   /**
    * Wraps the term in '*' wildcards unless already present.
    */
   protected String makeContainsTerm(String term) {
      StringBuffer buffer = new StringBuffer();
      if (!term.startsWith("*"))
         buffer.append("*");
      buffer.append(term);
      if (!term.endsWith("*"))
         buffer.append("*");
      return buffer.toString();
   }

	
	/**
	 * The cached term arrays are left out because they derive from fKeywordsField. Keep this
	 * method in step with equals.
	 */
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		result = PRIME * result + ((fInvocationID == null) ? 0 : fInvocationID.hashCode());
		
		
		result = PRIME * result + ((fKeywordsField == null) ? 0 : fKeywordsField.hashCode());
		result = PRIME * result + ((fMaxResults == null) ? 0 : fMaxResults.hashCode());
		result = PRIME * result + ((fRefineFields == null) ? 0 : fRefineFields.hashCode());
		result = PRIME * result + ((fUseOrCondition == null) ? 0 : fUseOrCondition.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final BaseSearchQuery other = (BaseSearchQuery) obj;
		if (fInvocationID == null) {
			if (other.fInvocationID != null)
				return false;
		} else if (!fInvocationID.equals(other.fInvocationID))
			return false;
		
		
		if (fKeywordsField == null) {
			if (other.fKeywordsField != null)
				return false;
		} else if (!fKeywordsField.equals(other.fKeywordsField))
			return false;
		if (fMaxResults == null) {
			if (other.fMaxResults != null)
				return false;
		} else if (!fMaxResults.equals(other.fMaxResults))
			return false;
		
		if (fRefineFields == null) {
			if (other.fRefineFields != null)
				return false;
		} else if (!fRefineFields.equals(other.fRefineFields))
			return false;
		if (fUseOrCondition == null) {
			if (other.fUseOrCondition != null)
				return false;
		} else if (!fUseOrCondition.equals(other.fUseOrCondition))
			return false;
		return true;
	}
	
	
	


}
