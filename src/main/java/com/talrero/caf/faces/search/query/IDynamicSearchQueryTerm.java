package com.talrero.caf.faces.search.query;

/**
 * A named search field with an identifier and a value.
 */
public interface IDynamicSearchQueryTerm {

   /**
    * This method queries the identifier for the refine field.
    * 
    * @return
    *         The String identifier value.
    */
   public String getId();

   /**
    * This method applies the identifier String for
    * the refine field.
    * 
    * @param id
    *          The String identifier value for this refine field.
    */
   public void setId(String id);

   /**
    * This method retrieves the field name.
    */
   public String getFieldName();

   /**
    * This method sets the field name for this
    * refine field type.
    * 
    * @param fieldName
    *          The String field name for this refine field type.
    */

   public void setFieldName(String fieldName);


   /**
    * This method queries the field value for this refine field.
    * 
    * @return
    *         The field value for this refine field.  The
    *         field value type can vary.
    */
   public Object getFieldValue();

   /**
    * This method applies the field value.  The value field type
    * can vary.
    * 
    * @param fieldValue
    *          The field value to apply to this refine field.
    */
   public void setFieldValue(Object fieldValue);

}
