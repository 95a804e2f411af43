/*
 * Login request that carries a mail and a password as properties. Its nested ResponseLogin reads
 * back the user and project identifiers returned for the session.
 */
package com.alsator.template.valueObjects;

import ftcore.FTResponse;

public class RequestLogin extends RequestBase {
    /**
     * This is a non-static inner class, so creating a ResponseLogin requires an enclosing
     * RequestLogin instance.
     */
    public class ResponseLogin extends FTResponse {
        /* Properties */
        public String getIdentifierUser() {
            return getPropertyString("IdentifierUser");
        }

        public String getIdentifierProject() {
            return getPropertyString("IdentifierProject");
        }
    }

    /* Properties */
    public String getMail() {
        return getPropertyString("Mail");
    }
    public void setMail(String mail) {
        setProperty("Mail", mail);
    }

    public String getPassword() {
        return getPropertyString("Password");
    }
    public void setPassword(String password) {
        setProperty("Password", password);
    }
}
