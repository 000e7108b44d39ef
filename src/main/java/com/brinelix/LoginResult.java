/*
 * Immutable result of a login: display name, context, user id string and whether folder access is
 * restricted. toString wraps the three strings in single quotes.
 */
package com.brinelix;

import app.text.StringHelper;

public class LoginResult
{
    /**
     * Parameter order is displayName, context, guidUser, then the flag; three adjacent Strings are
     * easy to swap.
     */
    public LoginResult(String displayName, String context, String guidUser, boolean restrictedFolderAccess)
    {
        this.displayName = displayName;
        this.context = context;
        this.guidUser = guidUser;
        this.restrictedFolderAccess = restrictedFolderAccess;
    }

    public String getContext()
    {
        return context;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getGuidUser()
    {
        return guidUser;
    }

    public boolean isRestrictedFolderAccess()
    {
        return restrictedFolderAccess;
    }

    @Override
    public String toString()
    {
        return StringHelper.newStringBuilder("LoginResult{displayName='")
                .append(displayName).append('\'')
                .append(", context='").append(context).append('\'')
                .append(", guidUser='").append(guidUser).append('\'')
                .append(", restrictedFolderAccess=").append(restrictedFolderAccess)
                .append('}').toString();
    }

    private final String context;
    private final String displayName;
    private final String guidUser;
    private final boolean restrictedFolderAccess;
}
