/*
 * Holds an action code and an error description, both fixed at construction, and prints them in
 * toString.
 */
package com.brinelix;

import app.text.StringHelper;

public class DisplayError
{
    public DisplayError(int action, String errorDescription)
    {
        this.action = action;
        this.errorDescription = errorDescription;
    }

    public int getAction()
    {
        return action;
    }

    public String getErrorDescription()
    {
        return errorDescription;
    }

    private final int action;
    private final String errorDescription;

    @Override
    public String toString()
    {
        return StringHelper.appendBoth(StringHelper.newStringBuilder("DisplayError [action=").append(action).append(", errorDescription="), errorDescription, "]");
    }
}
