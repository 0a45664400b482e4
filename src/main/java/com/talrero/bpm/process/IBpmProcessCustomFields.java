package com.talrero.bpm.process;

/**
 * The <code>IBpmProcessCustomFields</code> can be used to specify custom 
 * metadata associated with the (inherited) custom metadata fields of an 
 * <code>IBpmProcess</code> object.
 *
 */
public interface IBpmProcessCustomFields {

  /**
   * Returns information about the metadata field (given its name and document 
   * name)
   * @param documentname
   *          The name of the document of the field to get information about.
   * @param fieldname
   *          The name of the field to get information about.
   * @return
   *          The metadata about the field with the specified name and document 
   *          name. Note that if no metadata field with the specified name and 
   *          document name exists, null is returned.
   */
  public IBpmProcessCustomField getField(String documentname, String fieldname) throws Exception;

  /**
   * Adds a new metadata field to the metadata fields for the process.
   * @param documentname
   *          The name of the document in which the new metadata field is to be 
   *          created.
   * @param fieldname
   *          The name of the metadata field to be created.
   * @param type
   *          The type of the metadata field to be created.
   * @return
   *          <code>IBpmProcessCustomField</code> as a representation for the newly 
   *          created metadata field.
   */
  public IBpmProcessCustomField createField(String documentname, String fieldname, FIELD_TYPE type) throws Exception;
  
  /**
   * Removes an metadata field from the metadata fields for the process.
   * @param documentname
   *          The name of the document from which the metadata field is to be 
   *          removed.
   * @param fieldname
   *          The name of the metadata field to be removed.
   */
  public void removeField(String documentname, String fieldname) throws Exception;

  /**
   * This interface represents a metadata field.
   *
   */
  public interface IBpmProcessCustomField {

    /**
     * Returns the document name of this metadata elements.
     * @return
     *          The name of the document of this metadata element.
     */
    public String getDocumentName();

    /**
     * Returns the field name of this metadata elements.
     * @return
     *          The name of this metadata element.
     */
    public String getFieldName();

    /**
     * Returns the type of this metadata elements.
     * @return
     *          The metadata field type.
     */
    public FIELD_TYPE getFieldType();

    /**
     * Returns the value of this metadata field.
     * @return
     *          The value the metadata field.
     */
    public Object getValue();

    /**
     * Sets the value of this metadata field.
     * @param value
     *          The new value of the metadata field.
     */
    public void setValue(Object value);
  }
  
  /**
   * An enumeration of valid types that can be used for BPM custom fields.
   */
  public enum FIELD_TYPE {
    /**
     * The order of these constants defines their ordinal values, so reordering them changes
     * ordinal-based comparisons and serialized forms.
     */
    STRING,
    NUMBER,
    DATE
  };
  
}
