package com.talrero.caf.common.cipher;

import com.talrero.sc.security.passman.encryption.Encryptor;
import com.talrero.sc.security.passman.impl.masterpw.AesCbcP5MasterPassword;
import com.talrero.sc.security.passman.masterpw.MasterPasswordException;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Cipher master password. The password is loaded from the jar file and
 * cannot be changed, saving is not supported.
 */
public class MWSCipherMasterPassword extends AesCbcP5MasterPassword {

    @Override
    protected Object[] loadObjects(String inFileName) {
        List<Object> returnList = new ArrayList<>();
        // The file name passed in is ignored; the objects always come from the bundled mpw.dat
        // resource.
        try (ObjectInputStream ois = new ObjectInputStream(SecretDS.MASTER_PASS.getInputStream())) {
            // read objects until the end of the stream is reached
            while (true) {
                // The stream holds no count, so reading goes on until the end of the stream.
                returnList.add(ois.readObject());
            }
        } catch (EOFException e) {
            // Reaching the end of the stream is the normal exit. The objects are returned in the
            // order they were read.
            return returnList.toArray(new Object[returnList.size()]);
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException("Error while reading the MWS data store's master password", e);
        }
    }

    @Override
    protected void saveToFile() throws MasterPasswordException {
        // The master password cannot be changed, so any save attempt fails.
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Encryptor getEncryptor() {
        return super.getEncryptor();
    }
}
