package com.talrero.caf.common.model;

/**
 * This interface is used to provide Document structure information on the given
 * Document. All the classes using this interface should implement
 * {@link #getDocumentInfo() } method which returns {@link com.talrero.caf.common.model.IDocumentStructureProvider.IFieldInfo }
 * object which describes the Document structure of the given Document.
 * @see com.talrero.caf.common.model.IDocumentStructureProvider.IFieldInfo
 */

public interface IDocumentStructureProvider {

    /**
     * Equality compares the type strings, so any new DocumentType("java") equals DOCTYPE_JAVA.
     */
    public static DocumentType DOCTYPE_UNKNOWN = new DocumentType("");
    public static DocumentType DOCTYPE_JAVA = new DocumentType("java");
    public static DocumentType DOCTYPE_IS = new DocumentType("is");
    public static DocumentType DOCTYPE_MODELER = new DocumentType("modeler");
    public static DocumentType DOCTYPE_XML = new DocumentType("xml");

    /**
     * A field tree node; getFields gives the child fields of a complex type.
     */
    public static interface IFieldInfo {

        public String getName();
        public String getType();
        public boolean isReadOnly();
        public boolean isComplexType();
        public boolean isArray();
        public IFieldInfo[] getFields();
    }

    public static class DocumentType {

        private String type;

        /**
         * A null type makes toString return null and equals throw NullPointerException.
         */
        public DocumentType(String type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            // hashCode is not overridden, so equal types may hash differently in hash-based
            // collections.
            return o instanceof DocumentType && toString().equals(o.toString());
        }
    }

    /**
     * This method is used for retrieving the type of the Document.
     * Some common valid values that can be used to represent the 
     * Document type are : MODELER, XML, JAVA, IS.
     * @return DocumentType type of the Document.
     */
    public DocumentType getDocumentType();
    


    /**
     * Returns Document data field and information about the data field.
     *
     * @return IFieldInfo containing Document data structure and information
     * about the data fields.
     */
    public IFieldInfo getDocumentInfo();


    /**
     * Returns the URN for the Document in cases where a URN can be used
     * to retrieve the definition from a directory. URN is of URN form 
     * e.g ns:name. If the definition document cannot be retrieved from 
     * a directory using URN or if the underlying document is in a format 
     * where there is no directory possibly, no URN can be returned.
     *
     * @return String URN for the underlying document
     */
    public String getDocumentURL();
}
