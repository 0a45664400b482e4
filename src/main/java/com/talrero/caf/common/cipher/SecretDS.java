/*
 * Ties two secret stores to their configuration keys, their reader classes and their data files.
 * MWSCipherDataStore and MWSCipherMasterPassword each read their serialized data through
 * getInputStream.
 */
package com.talrero.caf.common.cipher;

import java.io.InputStream;
import java.text.MessageFormat;

/**
 * Each constant links a property key and field prefix to the class that serves its data and to a
 * resource file under /com/talrero/caf/common/resources.
 */
public enum SecretDS {
    DATA_STORE("com.talrero.sc.security.passman.ds.className",
            "com.talrero.sc.security.passman.ds.field.",
            MWSCipherDataStore.class, "ds.dat"),
    MASTER_PASS("com.talrero.sc.security.passman.mpw.className",
            "com.talrero.sc.security.passman.mpw.field.",
            MWSCipherMasterPassword.class, "mpw.dat");
    
    private final String classKey;
    private final String fieldPrefix;
    private final Class<?> dsClass;
    private final String file;
    
    private SecretDS(String classKey, String fieldPrefix, Class<?> dsClass, String file) {
        this.classKey = classKey;
        this.fieldPrefix = fieldPrefix;
        this.dsClass = dsClass;
        this.file = file;
    }
    
    public String getClassKey() {
        return classKey;
    }
    
    public String getFieldPrefix() {
        return fieldPrefix;
    }
    
    /**
     * Returns the class name, not the Class, e.g.
     * "com.talrero.caf.common.cipher.MWSCipherDataStore" for DATA_STORE.
     */
    public String getDsClassName() {
        return dsClass.getName();
    }
    
    public String getFile() {
        return file;
    }
    
    /**
     * The leading slash makes the path absolute on the classpath; if the file is absent,
     * getResourceAsStream returns null.
     */
    public InputStream getInputStream() {
        // For DATA_STORE this gives "/com/talrero/caf/common/resources/ds.dat".
        return getClass().getResourceAsStream(MessageFormat.format("/com/talrero/caf/common/resources/{0}", file));
    }
}
