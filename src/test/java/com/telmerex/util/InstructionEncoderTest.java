/*
 * Checks that InstructionEncoder writes a JAXB-annotated object as XML into a folder, under a name
 * made from the id with ':' replaced by '_' plus ".state.xml", and that a folder that does not
 * exist makes it neither throw nor write anything.
 */
package com.telmerex.util;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlRootElement;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saving transaction state with JAXB.
 */
public class InstructionEncoderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @XmlRootElement
    public static class State {
        public String step;
    }

    @Test
    public void stateIsWrittenToAFileSafeName() throws Exception {
        State state = new State();
        state.step = "publish";
        InstructionEncoder.encodeInstructions(state, "tcm:1-2-3", temp.getRoot());
        File file = new File(temp.getRoot(), "tcm_1-2-3.state.xml");
        State read = (State) JAXBContext.newInstance(State.class).createUnmarshaller().unmarshal(file);
        assertEquals("publish", read.step);

        // A folder that is not there only logs.
        InstructionEncoder.encodeInstructions(state, "t", new File(temp.getRoot(), "missing"));
        // Only the first state file is in the root, so the call for the missing folder created
        // neither that folder nor a file beside it.
        assertEquals(1, temp.getRoot().list().length);
    }
}
