/*
 * Request that submits one lead: an identifier, a creation time and a list of question-identifier
 * and value pairs. All of these are stored as properties.
 */
package com.alsator.template.valueObjects;

import ftcore.FTResponse;

import java.util.ArrayList;

public class RequestLead extends RequestBaseFile {
    /**
     * This is a non-static inner class, so each LeadValue needs an enclosing RequestLead instance
     * to be created, as in request.new LeadValue().
     */
    public class LeadValue extends FTResponse {
        /* Properties */
        public void setIdentifierQuestion(String identifierQuestion) {
            setProperty("IdentifierQuestion", identifierQuestion);
        }

        public void setValue(String value) {
            setProperty("Value", value);
        }
    }

    /* Properties */
    public String getIdentifier() {
        return getPropertyString("Identifier");
    }
    public void setIdentifier(String identifier) {
        setProperty("Identifier", identifier);
    }

    /**
     * The creation time is an Integer here, while Project keeps its timestamp as an int.
     */
    public void setCreatedOn(Integer createdOn) {
        setProperty("CreatedOn", createdOn);
    }

    public void setValues(ArrayList<LeadValue> values) {
        setProperty("Values", values);
    }
}
