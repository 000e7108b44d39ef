/*
 * Immutable set of six on/off module flags with value equality. The no-argument constructor turns
 * every module off.
 */
package com.brinelix;

import app.text.StringHelper;

import java.util.Objects;

public class EnabledModules
{
    public EnabledModules()
    {
        this.chat = false;
        this.audio = false;
        this.video = false;
        this.myVideo = false;
        this.desktopSharing = false;
        this.users = false;
    }

    /**
     * Parameter order is chat, audio, video, myVideo, desktopSharing, users, not the field order,
     * so six positional booleans are easy to swap.
     */
    public EnabledModules(boolean chat, boolean audio, boolean video, boolean myVideo, boolean desktopSharing, boolean users)
    {
        this.chat = chat;
        this.audio = audio;
        this.video = video;
        this.myVideo = myVideo;
        this.desktopSharing = desktopSharing;
        this.users = users;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Null or any other type is unequal; all six flags must match.
        if (!(obj instanceof EnabledModules))
            return false;
        EnabledModules tmp = (EnabledModules) obj;
        return tmp.audio == audio && tmp.chat == chat && tmp.desktopSharing == desktopSharing && tmp.myVideo == myVideo &&
                tmp.users == users && tmp.video == video;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same six flags that equals compares, so equal objects hash alike.
        return Objects.hash(chat, audio, video, myVideo, desktopSharing, users);
    }

    public boolean isAudio()
    {
        return audio;
    }

    public boolean isChat()
    {
        return chat;
    }

    public boolean isDesktopSharing()
    {
        return desktopSharing;
    }

    public boolean isMyVideo()
    {
        return myVideo;
    }

    public boolean isUsers()
    {
        return users;
    }

    public boolean isVideo()
    {
        return video;
    }

    private final boolean audio;
    private final boolean chat;
    private final boolean desktopSharing;
    private final boolean myVideo;
    private final boolean users;
    private final boolean video;

    @Override
    public String toString()
    {
        return StringHelper.newStringBuilder("EnabledModules [chat=").append(chat).append(", audio=").append(audio)
                .append(", video=").append(video).append(", myVideo=").append(myVideo).append(", desktopSharing=")
                .append(desktopSharing).append(", users=").append(users).append("]").toString();
    }
}
