package com.telmerex.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * JAXB helpers.
 */
public final class JAXBUtil {

    private JAXBUtil() {
    }

    /**
     * Marshals the object, formatted, into the file with a context for its class.
     */
    public static void marshalToFile(Object object, File file) throws JAXBException, IOException {
        Marshaller marshaller = JAXBContext.newInstance(object.getClass()).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        try (OutputStream out = new FileOutputStream(file)) {
            marshaller.marshal(object, out);
        }
    }
}
