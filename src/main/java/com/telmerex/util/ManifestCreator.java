package com.telmerex.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Command-line tool that writes a one-line manifest "TDS-PS-version: <value>". It takes the value
 * from the first line of the version file that contains COMMON_FILEVERSION, and falls back to the
 * current date when no usable value is found.
 */
public class ManifestCreator {

    private String fFileNameCommver;
    private String fFileNameManifest;
    private String fFirstLine;
    private String fVersion;


    /**
     * Constructor
     */
    public ManifestCreator() {
    }

    /**
     * Get the first line read from the commenversion file
     */
    private String getFirstLine() {
        return fFirstLine;
    }

    /**
     * Set the first line read from the commenversion file
     */
    private void setFirstLine(String pFirstLine) {
        fFirstLine = pFirstLine;
    }

    /**
     * Get the version read from the commenversion file
     */
    private String getVersion() {
        return fVersion;
    }

    /**
     * Set the version read from the commenversion file
     */
    private void setVersion(String pVersion) {
        fVersion = pVersion;
    }


    /**
     * Read the command line arguments and set the filename parts fields
     *
     * @param pArgs arguments passed to 'main'
     * @return true if arguments could be read, false otherwise
     */
    private boolean readArgs(String[] pArgs) {
        if (pArgs == null) {
            System.out.println("Call with String[] args parameter, containing input and outfile paths");
            return false;
        }
        // Exactly two arguments are needed: the version file first, then the manifest to write.
        // Both are trimmed, so spaces around either path are dropped.
        if (pArgs.length != 2) {
            System.out.println("Usage: <command> filenamecommver filenamemanifest ");
            return false;
        }
        this.fFileNameCommver = pArgs[0].trim();
        this.fFileNameManifest = pArgs[1].trim();
        return true;
    }


    /**
     * Opens the commenversion file for reading and tries to read it
     *
     * @return true if reading was successful, false otherwise
     */
    private boolean readVersionLine() {
        File inputFile;
        try {
            inputFile = new File(fFileNameCommver);
        } catch (NullPointerException npe) {
            System.out.println("Error at definition of file (" + fFileNameCommver + "): " + npe.getMessage());
            return false;
        }
        BufferedReader brInputFile = null;
        System.out.println("commenversion filename to be read: '" + inputFile.toString() + "'");
        String inputLine;
        try {
            brInputFile = new BufferedReader(new FileReader(inputFile));
            inputLine = "";
        } catch (FileNotFoundException e) {
            System.out.println("Error: input file not found: " + inputFile + " (" + e.getMessage() + ")");
            return false;
        }
        try {
            // Stops at the first non-blank line containing the marker. If none matches, the loop
            // ends with inputLine null, and the check below turns that into false.
            while ((inputLine = brInputFile.readLine()) != null) {
                if (!inputLine.trim().equals("") && inputLine.indexOf("COMMON_FILEVERSION") != -1) {
                    break;
                }
            }
        } catch (IOException ie) {
            System.out.println("Error: i/o exception: " + inputFile + " (" + ie.getMessage() + ")");
            return false;
        } catch (NullPointerException npe) {
            System.out.println("Error: npe exection: " + npe.getMessage());
            return false;
        } finally {
            try {
                // brInputFile cannot be null here, because a missing file returns before this try.
                brInputFile.close();
            } catch (IOException ie2) {
                System.out.println("Error: i/o exception: " + inputFile + " (" + ie2.getMessage() + ")");
            }
        }
        if (inputLine == null) {
            return false;
        }
        this.setFirstLine(inputLine);
        return true;
    }


    /**
     * Get the actual version version string from the retrieved first line
     *
     * @return true if version could be found, false otherwise
     */
    private boolean findVersion() {
        // Tokens are split on whitespace and the version is the token after COMMON_FILEVERSION.
        // For example, "#define COMMON_FILEVERSION 6,1,0,123" yields "6,1,0,123".
        // "COMMON_FILEVERSION=6" is a single token, so no version is found.
        StringTokenizer st = new StringTokenizer(this.getFirstLine());
        while (st.hasMoreTokens()) {
            String nextToken = st.nextToken();
            if ("COMMON_FILEVERSION".equals(nextToken)) {
                break;
            }
        }
        if (st.hasMoreTokens()) {
            this.setVersion(st.nextToken());
        } else {
            System.out.println("Error: no correct value found in version file");
            return false;
        }
        return true;
    }


    /**
     * Checks whether the version is usable, i.e. non-empty, shorter than 15 characters
     * and containing a comma or a dot
     *
     * @return true if value is usable, false otherwise
     */
    private boolean isValueUsable() {
        String vers = this.getVersion();
        // "6,1,0,123" has 9 characters and a comma, so it passes. "6" fails for lack of a comma or
        // dot, and a 15-character value fails the length limit.
        if (vers != null && vers.length() > 0 && vers.length() < 15 && (vers.indexOf(',') != -1 || vers.indexOf('.') != -1)) {
            return true;
        }
        return false;
    }


    /**
     * Writes the new manifest entry with found version attribute for the TDS. If the version
     * is not usable this method uses the current date as version value.
     */
    private void writeToManifest() {
        String name = "TDS-PS-version: ";
        FileWriter fw = null;
        BufferedWriter bw = null;
        // A date already set as the fallback is rejected here as well, because Date.toString is
        // longer than 14 characters and has no comma or dot. It is replaced by a fresh date and
        // this error line is printed.
        if (!this.isValueUsable()) {
            System.out.println("Error: found unusable version (" + this.getVersion() + "), using Date");
            this.setVersion(new Date().toString());
        }
        File outputFile = new File(fFileNameManifest);
        System.out.println("output file: '" + outputFile.toString() + "'");
        try {
            // Any existing output file is overwritten. A line end follows the attribute, because a
            // manifest drops a last line that has none.
            fw = new FileWriter(outputFile);
            bw = new BufferedWriter(fw);
            bw.write(name + this.getVersion());
            bw.newLine();
        } catch (IOException ie) {
            System.out.println("Error occurred while writing the file (" + outputFile + "): " + ie.getMessage());
        } finally {
            if (bw != null) {
                try {
                    // Closing the BufferedWriter flushes the text and also closes fw. The value
                    // reaches the file only at this point.
                    bw.close();
                } catch (IOException ie) {
                    System.out.println("Error occurred while closing (" + outputFile + "): " + ie.getMessage());
                }
            }
        }
    }


    /**
     * Creates the manifest to be appended to the TDS jar
     */
    public void createManifest(String[] args) {
        // Bad arguments end the run without writing anything. Every other failure still produces a
        // manifest, with a date as the version.
        if (!readArgs(args)) {
            return;
        }
        if (!readVersionLine()) {
            this.setVersion(new Date().toString());
        } else {
            // Version was read, try to find it
            if (!findVersion()) {
                this.setVersion(new Date().toString());
            }
        }
        this.writeToManifest();
    }


    /**
     * Main entrance method
     */
    public static void main(String[] args) {
        ManifestCreator mfc = new ManifestCreator();
        mfc.createManifest(args);
    }

}
