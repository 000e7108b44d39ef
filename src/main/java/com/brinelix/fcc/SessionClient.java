package com.brinelix.fcc;

import java.util.Objects;

/**
 * Immutable snapshot of one participant; changes arrive as new instances, e.g. through
 * onSessionClientUpdated.
 */
public class SessionClient {
  /**
   * Exactly one level per client. isMaster, isActive and isPassive each test one value, so a
   * moderator returns false from isActive.
   */
  public static final int PERMISSION_MODERATOR = 1;
  public static final int PERMISSION_ACTIVE = 2;
  public static final int PERMISSION_PASSIVE = 3;

  /** the {@link #getId() id} of this client. */
  private final int id;
  /** The name of the client. */
  private final String name;
  /** True, if this user has the ability to control a remote session. */
  private final boolean canControlDesktop;
  /** True, if screens can be shared by this session user. */
  private final boolean canShareDesktop;
  /** True, if this client is controlling a remote desktop. */
  private final boolean controlling;
  /** True, if my desktop is controlled. */
  private final boolean controlled;
  /** True, if the client is muted. */
  private final boolean muted;
  /** True, if the client is parked. */
  private final boolean parked;
  /** True, if the his desktop shall be shown in the session. */
  private final boolean sharingDesktop;
  /** {@link #PERMISSION_MODERATOR MODERATOR} {@link #PERMISSION_ACTIVE ACTIVE} {@link #PERMISSION_PASSIVE PASSIVE} */
  private final int permission;

  /** Bit mask of {@link Session#VIDEO_PERMISSION}, {@link Session#AUDIO_PERMISSION} and {@link Session#CHAT_PERMISSION}. */
  private final int communicationPermissions;

  /**
   * Constructor for the sessions/users.
   *
   * @param id the {@link #getId() id} of this client.
   * @param name The name of the client.
   * @param permission {@link #PERMISSION_MODERATOR MODERATOR} {@link #PERMISSION_ACTIVE ACTIVE} {@link #PERMISSION_PASSIVE PASSIVE}
   * @param controlling True, if this client is controlling a remote desktop.
   * @param controlled True, if my desktop is controlled.
   * @param muted True, if the client is muted.
   * @param parked True, if the client is parked.
   * @param sharingDesktop True, if the his desktop shall be shown in the session.
   * @param canShareDesktop True, if screens can be shared by this session user.
   * @param canControlDesktop True, if this user has the ability to control a remote session.
   * @param communicationPermissions bit mask of the allowed communication types.
   */
  public SessionClient(final int id, final String name, final int permission,
      final boolean controlling, final boolean controlled, final boolean muted, final boolean parked,
      final boolean sharingDesktop, final boolean canShareDesktop, final boolean canControlDesktop,
      final int communicationPermissions) {
    // All values are stored as given; no range check on the permission or the mask.
    super();
    this.id = id;
    this.name = name;
    this.permission = permission;
    this.controlling = controlling;
    this.controlled = controlled;
    this.muted = muted;
    this.parked = parked;
    this.sharingDesktop = sharingDesktop;
    this.canShareDesktop = canShareDesktop;
    this.canControlDesktop = canControlDesktop;
    this.communicationPermissions = communicationPermissions;
  }

  /**
   * Every field takes part, so two snapshots of the same client differ as soon as any flag, the
   * permission or the mask changes. Compare getId() to test for the same client.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final SessionClient other = (SessionClient) obj;
    if (canControlDesktop != other.canControlDesktop) {
      return false;
    }
    if (canShareDesktop != other.canShareDesktop) {
      return false;
    }
    if (controlled != other.controlled) {
      return false;
    }
    if (controlling != other.controlling) {
      return false;
    }
    if (id != other.id) {
      return false;
    }
    if (muted != other.muted) {
      return false;
    }
    if (parked != other.parked) {
      return false;
    }
    // Null names equal each other and differ from any non-null name.
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    if (permission != other.permission) {
      return false;
    }
    if (sharingDesktop != other.sharingDesktop) {
      return false;
    }
    if (communicationPermissions != other.communicationPermissions) {
      return false;
    }
    return true;
  }

  /** Built from the same fields as equals, so equal snapshots hash alike. */
  @Override
  public int hashCode() {
    return Objects.hash(id, name, permission, controlling, controlled, muted, parked,
        sharingDesktop, canShareDesktop, canControlDesktop, communicationPermissions);
  }

  /**
   * The internal id of this client.
   *
   * @return The internal {@link #getId() id} of this client
   */
  public int getId() {
    return id;
  }

  /**
   * The name of the client.
   *
   * @return The name of the client.
   */
  public String getName() {
    return name;
  }

  /**
   * The permission of the {@link SessionClient}, this is one of {@link #PERMISSION_MODERATOR
   * MODERATOR} {@link #PERMISSION_ACTIVE ACTIVE} {@link #PERMISSION_PASSIVE PASSIVE}
   *
   * @return {@link #PERMISSION_MODERATOR MODERATOR} or {@link #PERMISSION_ACTIVE ACTIVE} or
   *         {@link #PERMISSION_PASSIVE PASSIVE}
   */
  public int getPermission() {
    return permission;
  }

  /**
   * True, if this client has the {@link #PERMISSION_ACTIVE ACTIVE} permission.
   *
   * @return True, if this client has the {@link #PERMISSION_ACTIVE ACTIVE} permission.
   */
  public boolean isActive() {
    // Only the ACTIVE value matches; moderators and passive clients both return false.
    return permission == PERMISSION_ACTIVE;
  }

  /**
   * True, if audio is allowed to this client. Do not confuse this with {@link #isMuted() muted}.
   *
   * @return True, if audio is allowed to the client.
   */
  public boolean isAudioAllowed() {
    // Mask example: 3 (VIDEO | AUDIO) allows audio and video but not chat.
    return (communicationPermissions & Session.AUDIO_PERMISSION) != 0;
  }

  /**
   * True, if this user has the ability to control a remote session.
   *
   * @return True, if this user has the ability to control a remote session.
   */
  public boolean isCanControlDesktop() {
    return canControlDesktop;
  }

  /**
   * True, if screens can be shared by this session user.
   *
   * @return True, if screens can be shared by this session user.
   */
  public boolean isCanShareDesktop() {
    return canShareDesktop;
  }

  /**
   * True, if chat is allowed to this client. Do not confuse this with {@link #isMuted() muted}.
   *
   * @return True, if chat is allowed to this client.
   */
  public boolean isChatAllowed() {
    // The chat bit is 4, so a mask of 3 returns false here.
    return (communicationPermissions & Session.CHAT_PERMISSION) != 0;
  }

  /**
   * True, if my desktop is controlled. Don not confuse this with {@link #isPassive() passive}
   *
   * @return True, if my desktop is controlled.
   */
  public boolean isControlled() {
    return controlled;
  }

  /**
   * True, if this client is controlling a remote desktop. Don not confuse this with
   * {@link #isPassive() passive}
   *
   * @return True, if this client is controlling a remote desktop.
   */
  public boolean isControlling() {
    return controlling;
  }

  /**
   * True, if this client has the {@link #PERMISSION_MODERATOR MODERATOR} permission.
   *
   * @return <code>true</code>, if this client is the master of the session.
   */
  public boolean isMaster() {
    // The moderator permission is reported as master; a master is neither active nor passive.
    return permission == PERMISSION_MODERATOR;
  }

  /**
   * True, if the client is muted.<br/>
   * Do not confuse this with {@link #isAudioAllowed()}.
   *
   * @return True, if the client is muted.
   */
  public boolean isMuted() {
    return muted;
  }

  /**
   * True, if the client is parked.
   *
   * @return <code>true</code>, if the client is parked.
   */
  public boolean isParked() {
    return parked;
  }

  /**
   * Do not confuse this with {@link #isControlled()} or {@link #isControlling()}.
   *
   * @return <code>true</code>, if this client has the {@link #PERMISSION_PASSIVE PASSIVE}
   *         permission.
   */
  public boolean isPassive() {
    // Permission level only; says nothing about desktop control flags.
    return permission == PERMISSION_PASSIVE;
  }

  /**
   * True, if the his desktop shall be shown in the session.
   *
   * @return True, if the his desktop shall be shown in the session.
   */
  public boolean isSharingDesktop() {
    return sharingDesktop;
  }

  /**
   * True, if video is allowed to this client. Do not confuse this with {@link #isMuted() muted}.
   *
   * @return True, if video is allowed to this client.
   */
  public boolean isVideoAllowed() {
    // The video bit is 1, so any odd mask returns true.
    return (communicationPermissions & Session.VIDEO_PERMISSION) != 0;
  }

  @Override
  public String toString() {
    // communicationPermissions is not printed, so two clients can print alike and still be
    // unequal.
    return new StringBuilder("SessionClient [id=").append(id).append(", name=").append(name)
        .append(", permission=").append(permission).append(", controlling=").append(controlling)
        .append(", controlled=").append(controlled).append(", muted=").append(muted)
        .append(", parked=").append(parked).append(", sharingDesktop=").append(sharingDesktop)
        .append(", canShareDesktop=").append(canShareDesktop).append(", canControlDesktop=")
        .append(canControlDesktop).append("]").toString();
  }

}
