package com.talrero.caf.common.cipher;

import com.talrero.sc.security.passman.PasswordWrapper;
import com.talrero.sc.security.passman.datastore.DataStorageException;
import com.talrero.sc.security.passman.impl.datastore.DefaultDataStore;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Cipher data store. The data is loaded from the jar file and the store
 * can be only read, saving is not supported.
 */
public class MWSCipherDataStore extends DefaultDataStore {
    
    @SuppressWarnings("unchecked")
    @Override
    protected HashMap<String, PasswordWrapper> readFile() {
        // The map is read from the bundled ds.dat resource, not from the file the base class uses.
        try (ObjectInputStream ois = new ObjectInputStream(SecretDS.DATA_STORE.getInputStream())) {
            return readMap(ois);
        } catch (IOException e) {
            throw new RuntimeException("Error while reading the MWS secrets data store", e);
        }
    }
    
    @Override
    protected void saveToFile(Map<String, PasswordWrapper> data) throws DataStorageException {
        // This store is read-only; any save attempt fails.
        throw new UnsupportedOperationException("Not implemented");
    }

}
