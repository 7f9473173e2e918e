/*
 * STAND-IN for the licence runtime, which no registry serves. It refuses every key for every
 * host: no key, setting or host name makes it accept. See README.md.
 */
package com.vs.ezlicrun;

public class EzLicExceptionInvalidHostUserNet extends EzLicExceptionBase {

    public EzLicExceptionInvalidHostUserNet(String message) {
        super(message);
    }
}
