package com.telmerex.util;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for serializing transaction state to a file.
 *
 *
 */
public class InstructionEncoder
{
    private static final Logger LOG = LoggerFactory.getLogger(InstructionEncoder.class);

    /**
     * Serializes the specified object to a state file in the specified folder.
     *
     * @param instructions the object to serialize
     * @param trackingId   identifier of the transaction
     * @param workFolder   folder the state file is written to
     */
    public static void encodeInstructions(Object instructions, String trackingId, File workFolder)
    {
        String guid = URIUtils.createFileSafeName(trackingId);

        LOG.trace("Serializing transaction state for transaction {}.", trackingId);

        try
        {
            // The state file is named after the file-safe tracking id plus ".state.xml", so each
            // transaction has one fixed state file in workFolder.
            JAXBUtil.marshalToFile(instructions, new File(workFolder, guid + ".state.xml"));
        }
        catch(JAXBException e)
        {
            // Both failures are only logged at debug level and never rethrown, so the caller gets
            // no sign that the state was not written.
            LOG.debug("Transaction state could not be serialized to file. Serialization error. {}", e.getMessage());
        }
        catch(IOException e)
        {
            LOG.debug("Transaction state could not be serialized to file. {}", e.getMessage());
        }
    }
}
