package com.brinelix.standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;
import com.brinelix.fcc.Audio;
import com.brinelix.fcc.Chat;
import com.brinelix.fcc.ChatMessage;
import com.brinelix.fcc.ConnectToRemoteInformation;
import com.brinelix.fcc.DesktopGrabber;
import com.brinelix.fcc.DesktopInput;
import com.brinelix.fcc.DesktopRenderer;
import com.brinelix.fcc.DesktopSharing;
import com.brinelix.fcc.RemoteManager;
import com.brinelix.fcc.RemoteManagerDelegate;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;
import com.brinelix.fcc.Video;
import com.brinelix.fcc.VideoDecoder;
import com.brinelix.fcc.VideoEncoder;
import com.brinelix.manager.model.RemoteFolder;
import com.brinelix.manager.model.RemoteService;
import com.brinelix.util.ListenerHandler;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stands in for the native engine "fcc" and the server it talks to: one in-process server that
 * the Robolectric shadows of com.brinelix.fcc (ShadowSession and the others in this package) hand
 * every native call to. Tests and runs drive the other side through the public methods here, on
 * {@link HostedSession} and on {@link Desktop}, and read back what the app sent.
 *
 * <p>Callbacks reach the listeners of the app's objects synchronously, on the thread that made
 * the call. The one exception is the answer of a remote agent to {@code
 * Session.joinRemoteService}: it is posted to the calling thread's Looper (the app registers its
 * listener right after that call), or given at once on a thread without one.
 *
 * <p>The licence server refuses every licence: {@code createSession} and {@code
 * createSessionForRemotedClient} always end in {@code onSessionUserLoginError(13, 7)}. State is
 * static and cleared between tests by ShadowSession's resetter.
 */
public final class EngineServer {

  /** Folder GUIDs of the remote manager's virtual views. */
  public static final String ROOT = "{00000000-0000-0000-0000-000000000000}";
  public static final String GLOBAL_SEARCH = "{e65bee79-465d-43b1-ac1f-2932dd62f720}";
  public static final String LAST_USED = "{e65bee79-465d-43b1-ac1f-2932dd62f721}";
  public static final String FAVORITES = "{e65bee79-465d-43b1-ac1f-2932dd62f722}";

  // Connection states as SessionService reads them: 0 dropped by the server, 2 closed, 40 online.
  static final int STATE_DROPPED = 0;
  static final int STATE_CLOSED = 2;
  static final int STATE_ONLINE = 40;
  // onSessionError category and reasons of a failed join.
  static final int JOIN_FAILED = 16;
  static final int REASON_NOT_FOUND = 1;
  static final int REASON_PASSWORD_REQUIRED = 2;
  static final int REASON_PASSWORD_WRONG = 3;
  static final int REASON_LOCKED = 4;

  private static final Map<Integer, HostedSession> hosted = new TreeMap<>();
  private static final Map<Session, Endpoint> endpoints = new LinkedHashMap<>();
  /** Module objects (Chat, Audio, Video, DesktopSharing, grabbers) to the Session they are on. */
  private static final Map<Object, Endpoint> owners = new HashMap<>();
  /** Renderers and inputs to the desktop they show or control. */
  private static final Map<Object, Desktop> desktopOf = new HashMap<>();
  private static final Map<VideoEncoder, Video> encoders = new HashMap<>();
  private static final Map<VideoDecoder, Bitmap> decoded = new HashMap<>();
  private static final Map<Audio, Integer> volumes = new HashMap<>();
  private static final Map<String, RemoteFolder> folders = new LinkedHashMap<>();
  private static final Map<String, RemoteService> services = new LinkedHashMap<>();
  private static final Map<String, Desktop> remoteDesktops = new HashMap<>();
  private static final Map<RemoteManager, Manager> managers = new LinkedHashMap<>();
  private static final List<String> refusedLicences = new ArrayList<>();
  private static final List<String> licences = new ArrayList<>();
  private static long handles;
  private static boolean loggingEnabled;
  private static boolean loggingVerbose;

  private EngineServer() {
  }

  // ---------------------------------------------------------------- test-facing: sessions

  /**
   * Hosts a joinable session, as if a licensed client elsewhere had created it: the host is its
   * first client (id 1, moderator). No password, unlocked, no demo timeout, every module on, link
   * code the number itself; change these on the result.
   */
  public static synchronized HostedSession host(int number, String hostName) {
    HostedSession session = new HostedSession(number);
    hosted.put(number, session);
    session.add(hostName, SessionClient.PERMISSION_MODERATOR);
    return session;
  }

  /** The hosted session with this number, or null. */
  public static synchronized HostedSession session(int number) {
    return hosted.get(number);
  }

  /** The licence numbers (first argument of Session.setLicense) the licence server refused. */
  public static synchronized List<String> refusedLicences() {
    return new ArrayList<>(refusedLicences);
  }

  /** Every Session.setLicense call, oldest first, as "LICENCE USER PASSWORD". */
  public static synchronized List<String> licences() {
    return new ArrayList<>(licences);
  }

  /**
   * The server list and server URL the app gave this Session's createSession,
   * createSessionForRemotedClient or joinSession, as "LIST|URL"; null if none.
   */
  public static synchronized String servers(Session session) {
    return endpoint(session).servers;
  }

  /**
   * Behind the licence check, for tests only: puts the app's Session where a licensed
   * createSession would, as host (client 1, moderator) of a new hosted session with this number,
   * and tells it nothing (the test then calls the app's onSessionCreated). The licence server
   * itself still refuses every licence.
   */
  public static synchronized HostedSession hostedBy(Session session, int number, String name) {
    HostedSession created = host(number, name);
    Endpoint endpoint = endpoint(session);
    endpoint.hosted = created;
    endpoint.clientId = 1;
    endpoint.closed = false;
    return created;
  }

  /** The session type the app set on this Session (Session.setSessionType), 0 if none. */
  public static synchronized int sessionType(Session session) {
    return endpoint(session).sessionType;
  }

  /** The permission settings the app gave this Session (content or path), or null. */
  public static synchronized String permissionSettings(Session session) {
    return endpoint(session).permissionSettings;
  }

  /** FccLog.initLogging's first argument, last given. */
  public static synchronized boolean loggingEnabled() {
    return loggingEnabled;
  }

  /** FccLog.initLogging's second argument, last given. */
  public static synchronized boolean loggingVerbose() {
    return loggingVerbose;
  }

  // ---------------------------------------------------------------- test-facing: remote manager

  /**
   * Adds or replaces a folder of the remote manager's server; remote managers whose UI is loaded
   * get it at once. The four virtual views (ROOT and the others) are the server's own.
   */
  public static synchronized void putFolder(RemoteFolder folder) {
    folders.put(folder.getGuidFolder(), folder);
    for (Manager manager : managers.values()) {
      if (manager.loaded) {
        manager.delegate.folderViewAddOrUpdateItem(folder.getGuidFolder(),
            RemoteCopies.copyOf(folder));
      }
    }
  }

  /**
   * Adds or replaces a remote service (by guidService), with its state data, favourite type and
   * sessions. Remote managers showing a view that holds it get it at once, and one whose UI has it
   * selected also gets fillSessionList.
   */
  public static synchronized void putService(RemoteService service) {
    services.put(service.getGuidService(), service);
    for (Manager manager : managers.values()) {
      manager.update(service);
    }
  }

  /** Removes a remote service; remote managers showing it remove it from their view. */
  public static synchronized void removeService(String guidService) {
    services.remove(guidService);
    for (Manager manager : managers.values()) {
      if (manager.shown.remove(guidService)) {
        manager.delegate.serviceViewRemoveItem(guidService);
      }
    }
  }

  /** The server's remote service (favourite state included), or null. */
  public static synchronized RemoteService service(String guidService) {
    return services.get(guidService);
  }

  /**
   * The desktop of a remote service, which Session.joinRemoteService opens (one monitor until
   * told otherwise). Only services that are not offline can be joined.
   */
  public static synchronized Desktop remoteDesktop(String guidService) {
    return remoteDesktops.computeIfAbsent(guidService, guid -> new Desktop());
  }

  // ---------------------------------------------------------------- hosted sessions

  /** A session on the server, joinable by number (or link code), with its clients. */
  public static final class HostedSession {
    private final int number;
    private String password;
    private boolean locked;
    private boolean tooManySessions;
    private int demoTimeout;
    private EnabledModules modules = new EnabledModules(true, true, true, true, true, true);
    private String linkCode;
    private boolean opus = true;
    private final Map<Integer, Participant> clients = new LinkedHashMap<>();
    private int nextId = 1;
    private int presenter = -1;
    private Desktop desktop;
    private final List<ChatMessage> history = new ArrayList<>();
    private final Set<Integer> streaming = new LinkedHashSet<>();
    private final List<String> requests = new ArrayList<>();
    private final List<String> accessAnswers = new ArrayList<>();
    private final Map<Integer, ByteArrayOutputStream> audioSent = new HashMap<>();
    private final Map<Integer, List<byte[]>> videoSent = new HashMap<>();

    HostedSession(int number) {
      this.number = number;
      this.linkCode = String.valueOf(number);
    }

    public int number() {
      return number;
    }

    /** Sets the password a join must give (null: none). */
    public HostedSession password(String password) {
      return sync(() -> {
        this.password = password;
        return this;
      });
    }

    /** A locked session refuses every join with onSessionError(16, 4). */
    public HostedSession locked(boolean locked) {
      return sync(() -> {
        this.locked = locked;
        return this;
      });
    }

    /** The server refuses every join to this session with onSessionError(4, 7), too many sessions. */
    public HostedSession tooManySessions(boolean tooMany) {
      return sync(() -> {
        this.tooManySessions = tooMany;
        return this;
      });
    }

    /** Minutes a demo session lasts (Session.getDemoTimeout); 0 is no demo. */
    public HostedSession demoTimeout(int minutes) {
      return sync(() -> {
        this.demoTimeout = minutes;
        return this;
      });
    }

    /** Sets the enabled modules; joined apps get onSessionModulePermissionUpdated. */
    public HostedSession modules(EnabledModules modules) {
      return sync(() -> {
        this.modules = modules;
        for (Endpoint member : members()) {
          tell(member, listener -> listener.onSessionModulePermissionUpdated(modules));
        }
        return this;
      });
    }

    /** The code a join link names this session by (Session.joinLink's first argument). */
    public HostedSession linkCode(String code) {
      return sync(() -> {
        this.linkCode = code;
        return this;
      });
    }

    /** Whether the session's audio uses Opus (Audio.isOpusEnabled); default true. */
    public HostedSession opus(boolean opus) {
      return sync(() -> {
        this.opus = opus;
        return this;
      });
    }

    /** Another participant joins; returns its client id. Joined apps get onSessionClientJoined. */
    public int join(String name, int permission) {
      return sync(() -> add(name, permission).id);
    }

    /**
     * A client leaves (or is put out, if it is an app's): the others get onSessionClientLeft; an
     * app's own Session gets connection state 0 and is left.
     */
    public void leave(int clientId) {
      sync(() -> {
        Endpoint member = memberOf(clientId);
        if (member == null) {
          remove(clientId);
          return;
        }
        leaveSession(member);
        member.closed = true;
        tell(member, listener -> listener.onSessionConnectionStateChanged(STATE_DROPPED));
      });
    }

    /** Renames a client; joined apps get onSessionClientUpdated. */
    public void rename(int clientId, String name) {
      change(clientId, client -> client.name = name);
    }

    /** Sets a client's permission level (SessionClient.PERMISSION_*). */
    public void permission(int clientId, int permission) {
      change(clientId, client -> client.permission = permission);
    }

    /** Sets a client's communication mask (Session.VIDEO/AUDIO/CHAT_PERMISSION bits). */
    public void communicationPermissions(int clientId, int mask) {
      change(clientId, client -> client.communication = mask);
    }

    public void mute(int clientId, boolean muted) {
      change(clientId, client -> client.muted = muted);
    }

    public void park(int clientId, boolean parked) {
      change(clientId, client -> client.parked = parked);
    }

    /**
     * Lets one client control another's desktop (-1, -1: nobody): the controller becomes
     * controlling, the other controlled; joined apps get onSessionClientUpdated.
     */
    public void control(int controllerId, int controlledId) {
      sync(() -> {
        for (Participant client : clients.values()) {
          boolean controlling = client.id == controllerId;
          boolean controlled = client.id == controlledId;
          if (client.controlling != controlling || client.controlled != controlled) {
            client.controlling = controlling;
            client.controlled = controlled;
            updated(client);
          }
        }
      });
    }

    /** A client sends a chat message; joined apps' Chat listeners get it. */
    public void chat(int fromClientId, String text) {
      sync(() -> {
        Participant sender = clients.get(fromClientId);
        if (sender == null) {
          return;
        }
        ChatMessage message = new ChatMessage(sender.name, text, false, sender.id,
            System.currentTimeMillis());
        history.add(message);
        for (Endpoint member : members()) {
          if (member.chat != null) {
            ChatMessage seen = relative(message, member);
            each(member.chat.getListener(), listener -> listener.onChatMessageReceived(seen));
          }
        }
      });
    }

    /**
     * Makes a client the presenter (-1: none). An app whose own client presents gets
     * onDesktopGrabberSet; the others get a new renderer and input (onDesktopSharingRendererSet
     * and InputSet, null when sharing stops). Frames then go through {@link #desktop()}.
     */
    public void present(int clientId) {
      sync(() -> {
        Participant old = clients.get(presenter);
        Participant next = clients.get(clientId);
        presenter = next == null ? -1 : clientId;
        desktop = next == null ? null : new Desktop();
        if (old != null) {
          old.sharing = false;
          updated(old);
        }
        if (next != null) {
          next.sharing = true;
          updated(next);
        }
        for (Endpoint member : members()) {
          showDesktop(member);
        }
      });
    }

    /** The presenter's desktop (frames, input the apps sent), or null while nobody presents. */
    public Desktop desktop() {
      return sync(() -> desktop);
    }

    /**
     * Asks the app's presenting grabber for a screen image (DesktopGrabber.updateScreenData),
     * which goes to the other participants; returns what it answered (false if no app presents).
     */
    public boolean grabScreen() {
      return sync(() -> {
        Endpoint member = memberOf(presenter);
        return member != null && member.grabber != null && member.grabber.updateScreenData();
      });
    }

    /**
     * A client asks the apps about their screen: onChangedAccessControl(fromClientId, type), type
     * 0 or 1 asks to share it, 2 ends the request.
     */
    public void accessControl(int fromClientId, int type) {
      sync(() -> {
        for (Endpoint member : members()) {
          tell(member, listener -> listener.onChangedAccessControl(fromClientId, type));
        }
      });
    }

    /** A client starts streaming video: each joined app gets a VideoDecoder for it. */
    public void startVideo(int clientId) {
      sync(() -> {
        if (clients.containsKey(clientId) && streaming.add(clientId)) {
          for (Endpoint member : members()) {
            startDecoder(member, clientId);
          }
        }
      });
    }

    /** A decoded video frame of a streaming client reaches the apps' decoder listeners. */
    public void videoFrame(int clientId, Bitmap frame) {
      sync(() -> {
        for (Endpoint member : members()) {
          VideoDecoder decoder = member.decoders.get(clientId);
          if (decoder != null) {
            Bitmap copy = frame.copy(Bitmap.Config.ARGB_8888, false);
            decoded.put(decoder, copy);
            each(decoder.getListener(),
                listener -> listener.onVideoDecoderFrameGotDecoded(clientId, copy));
          }
        }
      });
    }

    /** A client stops streaming video: onVideoClientStopsStreaming. */
    public void stopVideo(int clientId) {
      sync(() -> {
        if (streaming.remove(clientId)) {
          for (Endpoint member : members()) {
            stopDecoder(member, clientId);
          }
        }
      });
    }

    /**
     * The joined apps' connections to the server change (onSessionConnectionInfo), e.g. 16 while
     * reconnecting and 17 once connected again.
     */
    public void connectionInfo(int info) {
      sync(() -> {
        for (Endpoint member : members()) {
          tell(member, listener -> listener.onSessionConnectionInfo(info));
        }
      });
    }

    /** A client's decoded audio samples reach the apps' Audio listeners. */
    public void audio(int fromClientId, byte[] samples) {
      sync(() -> sendAudio(fromClientId, samples, null));
    }

    /** The clients, in joining order (the apps' own included). */
    public List<SessionClient> clients() {
      return sync(() -> {
        List<SessionClient> result = new ArrayList<>();
        for (Participant client : clients.values()) {
          result.add(client.snapshot());
        }
        return result;
      });
    }

    /** A client, or null. */
    public SessionClient client(int clientId) {
      return sync(() -> {
        Participant client = clients.get(clientId);
        return client == null ? null : client.snapshot();
      });
    }

    /** Every chat message so far, apps' included, oldest first (myself false). */
    public List<ChatMessage> chatHistory() {
      return sync(() -> new ArrayList<>(history));
    }

    /** The presenting client's id, -1 for none. */
    public int presenter() {
      return sync(() -> presenter);
    }

    /**
     * The apps' answers to accessControl: "accepted ID ALLOW" (setAccessControlAccepted) or
     * "rejected ID" (setAccessControlRejected), oldest first.
     */
    public List<String> accessControlAnswers() {
      return sync(() -> new ArrayList<>(accessAnswers));
    }

    /**
     * The apps' requests about clients, oldest first: "setName ID NAME", "disconnectClient ID",
     * "setMuted ID BOOL", "setParked ID BOOL", "setPermission ID LEVEL", "setController ID ID",
     * "setPresentator ID". The server grants them.
     */
    public List<String> requests() {
      return sync(() -> new ArrayList<>(requests));
    }

    /** The audio bytes an app's client sent (Audio.encodeAndSend), all in one. */
    public byte[] audioSent(int clientId) {
      return sync(() -> {
        ByteArrayOutputStream sent = audioSent.get(clientId);
        return sent == null ? new byte[0] : sent.toByteArray();
      });
    }

    /** The camera frames an app's client sent (VideoEncoder.encodeAndSendFrame), oldest first. */
    public List<byte[]> videoSent(int clientId) {
      return sync(() -> new ArrayList<>(videoSent.getOrDefault(clientId, new ArrayList<>())));
    }

    Participant add(String name, int permission) {
      Participant client = new Participant(nextId++, name, permission);
      List<Endpoint> members = members();
      clients.put(client.id, client);
      for (Endpoint member : members) {
        SessionClient snapshot = client.snapshot();
        tell(member, listener -> listener.onSessionClientJoined(snapshot));
      }
      return client;
    }

    void remove(int clientId) {
      if (clients.remove(clientId) == null) {
        return;
      }
      if (streaming.remove(clientId)) {
        for (Endpoint member : members()) {
          stopDecoder(member, clientId);
        }
      }
      if (presenter == clientId) {
        present(-1);
      }
      for (Endpoint member : members()) {
        tell(member, listener -> listener.onSessionClientLeft(clientId));
      }
    }

    void change(int clientId, Consumer<Participant> change) {
      sync(() -> {
        Participant client = clients.get(clientId);
        if (client != null) {
          change.accept(client);
          updated(client);
        }
      });
    }

    void updated(Participant client) {
      for (Endpoint member : members()) {
        SessionClient snapshot = client.snapshot();
        tell(member, listener -> listener.onSessionClientUpdated(snapshot));
      }
    }

    void sendAudio(int fromClientId, byte[] samples, Endpoint sender) {
      for (Endpoint member : members()) {
        if (member != sender && member.audio != null) {
          Audio.SamplesNotificationArgument argument =
              new Audio.SamplesNotificationArgument(fromClientId, samples.clone(), samples.length);
          each(member.audio.getListener(),
              listener -> listener.onAudioSamplesNotification(argument));
        }
      }
    }

    List<Endpoint> members() {
      List<Endpoint> members = new ArrayList<>();
      for (Endpoint endpoint : endpoints.values()) {
        if (endpoint.hosted == this) {
          members.add(endpoint);
        }
      }
      return members;
    }

    Endpoint memberOf(int clientId) {
      for (Endpoint member : members()) {
        if (member.clientId == clientId) {
          return member;
        }
      }
      return null;
    }
  }

  /** A client as the server keeps it; apps see immutable SessionClient snapshots. */
  static final class Participant {
    final int id;
    String name;
    int permission;
    boolean controlling;
    boolean controlled;
    boolean muted;
    boolean parked;
    boolean sharing;
    int communication =
        Session.VIDEO_PERMISSION | Session.AUDIO_PERMISSION | Session.CHAT_PERMISSION;

    Participant(int id, String name, int permission) {
      this.id = id;
      this.name = name;
      this.permission = permission;
    }

    SessionClient snapshot() {
      return new SessionClient(id, name, permission, controlling, controlled, muted, parked,
          sharing, true, true, communication);
    }
  }

  // ---------------------------------------------------------------- desktops

  /**
   * A screen seen through the server: a presenter's in a hosted session, or a remote service's.
   * Frames given here reach the renderers of the apps that show it; what the apps send to it is
   * kept here.
   */
  public static final class Desktop {
    private Bitmap lastFrame;
    private int monitorCount = 1;
    private int cursorX;
    private int cursorY;
    private int quality = -1;
    private int monitor = -1;
    private int reboots;
    private final List<String> inputs = new ArrayList<>();
    private final List<String> keyCombos = new ArrayList<>();

    /** A new frame of this screen: every app's renderer showing it gets it (ARGB_8888 bytes). */
    public void frame(Bitmap frame) {
      sync(() -> {
        lastFrame = frame.copy(Bitmap.Config.ARGB_8888, false);
        for (Endpoint endpoint : endpoints.values()) {
          if (endpoint.renderer != null && desktopOf.get(endpoint.renderer) == this) {
            render(endpoint.renderer);
          }
        }
      });
    }

    /** The number of monitors (DesktopSharing.getMonitorCount); -1 is not known yet. */
    public void monitorCount(int count) {
      sync(() -> monitorCount = count);
    }

    /** Moves the cursor (DesktopInput.getRemoteCursorPosition). */
    public void cursor(int x, int y) {
      sync(() -> {
        cursorX = x;
        cursorY = y;
      });
    }

    /** The last frame, from frame() or from the presenting app's screen images; or null. */
    public Bitmap lastFrame() {
      return sync(() -> lastFrame);
    }

    /**
     * The input the apps sent, oldest first: "button B down|up", "button B down|up X,Y", "move
     * X,Y buttons=N simple=BOOL", "key UNICODE", "raw UNICODE KEYCODE META ACTION SCANCODE".
     */
    public List<String> inputs() {
      return sync(() -> new ArrayList<>(inputs));
    }

    /** The key combinations sent, oldest first: "AltTab", "CtrlAltDel", "CtrlEsc". */
    public List<String> keyCombos() {
      return sync(() -> new ArrayList<>(keyCombos));
    }

    /** The quality last asked for (DesktopSharing.setQuality), -1 if none. */
    public int quality() {
      return sync(() -> quality);
    }

    /** The monitor last chosen (DesktopSharing.setMonitor), -1 if none. */
    public int monitor() {
      return sync(() -> monitor);
    }

    /** How often a reboot was asked for (DesktopSharing.reboot). */
    public int reboots() {
      return sync(() -> reboots);
    }

    void render(DesktopRenderer renderer) {
      if (lastFrame == null) {
        return;
      }
      int width = lastFrame.getWidth();
      int height = lastFrame.getHeight();
      long epochMicros = System.currentTimeMillis() * 1000;
      each(renderer.getListener(), listener -> {
        ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
        lastFrame.copyPixelsToBuffer(pixels);
        pixels.rewind();
        listener.onDesktopRendererSamplesNotification(epochMicros, pixels, width, height);
      });
    }

    void mouseAt(int x, int y) {
      cursorX = x;
      cursorY = y;
    }
  }

  // ---------------------------------------------------------------- the app's objects

  /** One app-side Session as the server sees it, with the modules set on it. */
  static final class Endpoint {
    final Session session;
    Chat chat;
    Audio audio;
    Video video;
    DesktopSharing sharing;
    String licence;
    String servers;
    int sessionType;
    String permissionSettings;
    HostedSession hosted;
    int clientId;
    ConnectToRemoteInformation remote;
    boolean closed;
    DesktopGrabber grabber;
    DesktopRenderer renderer;
    DesktopInput input;
    final TreeMap<Integer, VideoDecoder> decoders = new TreeMap<>();

    Endpoint(Session session) {
      this.session = session;
    }
  }

  /** A RemoteManager's state: its login, its delegate (the UI) and the view it shows. */
  static final class Manager {
    final LoginResult login;
    RemoteManagerDelegate delegate;
    boolean loaded;
    String folder;
    String filter = "";
    final Set<String> shown = new LinkedHashSet<>();

    Manager(LoginResult login) {
      this.login = login;
    }

    boolean inView(RemoteService service) {
      if (folder == null) {
        return false;
      }
      boolean in;
      if (GLOBAL_SEARCH.equals(folder)) {
        in = true;
      } else if (FAVORITES.equals(folder)) {
        in = service.isFavorite();
      } else if (LAST_USED.equals(folder)) {
        in = service.isLastUsed();
      } else {
        in = folder.equals(service.getGuidParentFolder());
      }
      String text = filter.toLowerCase(Locale.ROOT);
      // the text is looked for in the name, the comment and the infos
      String fields = Stream.of(service.getName(), service.getComment(), service.getInfo1(),
          service.getInfo2(), service.getInfo3(), service.getInfo4(), service.getInfo5(),
          service.getInfo6(), service.getInfo7(), service.getInfo8(), service.getInfo9(),
          service.getInfo10()).filter(Objects::nonNull).collect(Collectors.joining("|"));
      return in && fields.toLowerCase(Locale.ROOT).contains(text);
    }

    /** Sends the view again: services that left it are removed, the others added or updated. */
    void showView() {
      if (!loaded || folder == null) {
        return;
      }
      Set<String> now = new LinkedHashSet<>();
      for (RemoteService service : services.values()) {
        if (inView(service)) {
          now.add(service.getGuidService());
        }
      }
      for (String guid : new ArrayList<>(shown)) {
        if (!now.contains(guid)) {
          shown.remove(guid);
          delegate.serviceViewRemoveItem(guid);
        }
      }
      for (String guid : now) {
        shown.add(guid);
        delegate.serviceViewAddOrUpdateItem(RemoteCopies.copyOf(services.get(guid)));
      }
    }

    void update(RemoteService service) {
      if (!loaded) {
        return;
      }
      String guid = service.getGuidService();
      if (inView(service)) {
        shown.add(guid);
        delegate.serviceViewAddOrUpdateItem(RemoteCopies.copyOf(service));
      } else if (shown.remove(guid)) {
        delegate.serviceViewRemoveItem(guid);
      }
      if (guid.equals(delegate.serviceViewGetSelectedItemId())) {
        delegate.fillSessionList(RemoteCopies.copyOf(service), !service.getSessions().isEmpty());
      }
    }
  }

  // ---------------------------------------------------------------- shadow-facing: Session

  static synchronized long handle() {
    return ++handles;
  }

  static synchronized void setLicense(Session session, String licence, String user,
      String password) {
    endpoint(session).licence = licence;
    licences.add(licence + " " + user + " " + password);
  }

  static synchronized void setServers(Session session, String serverList, String server) {
    endpoint(session).servers = serverList + "|" + server;
  }

  static synchronized void setSessionType(Session session, int type) {
    endpoint(session).sessionType = type;
  }

  static synchronized void setPermissionSettings(Session session, String settings) {
    endpoint(session).permissionSettings = settings;
  }

  /** createSession and createSessionForRemotedClient: the licence server refuses every licence. */
  static synchronized void createLicensed(Session session) {
    Endpoint endpoint = endpoint(session);
    refusedLicences.add(endpoint.licence);
    tell(endpoint, listener -> listener.onSessionUserLoginError(13, 7));
  }

  static synchronized void joinSession(Session session, int number, String name, String password) {
    Endpoint endpoint = endpoint(session);
    HostedSession target = hosted.get(number);
    if (target == null) {
      refuse(endpoint, JOIN_FAILED, REASON_NOT_FOUND, "session " + number + " not found");
      return;
    }
    join(endpoint, target, name, password);
  }

  /**
   * Session number 0 only looks the link code up: onJoinInfoReceived(number, doesNotExist, 0),
   * then the connection closes (state 2). With the number it gave, joinLink joins.
   */
  static synchronized void joinLink(Session session, String code, String name, String password,
      int number) {
    Endpoint endpoint = endpoint(session);
    HostedSession target = null;
    for (HostedSession candidate : hosted.values()) {
      if (candidate.linkCode != null && candidate.linkCode.equals(code)) {
        target = candidate;
      }
    }
    if (number == 0) {
      int found = target == null ? 0 : target.number;
      tell(endpoint, listener -> listener.onJoinInfoReceived(found, found == 0, 0));
      endpoint.closed = true;
      tell(endpoint, listener -> listener.onSessionConnectionStateChanged(STATE_CLOSED));
    } else if (target == null || target.number != number) {
      refuse(endpoint, JOIN_FAILED, REASON_NOT_FOUND, "no session " + number + " for link " + code);
    } else {
      join(endpoint, target, name, password);
    }
  }

  private static void join(Endpoint endpoint, HostedSession target, String name, String password) {
    if (target.tooManySessions) {
      refuse(endpoint, 4, 7, "too many sessions");
      return;
    }
    if (target.locked) {
      refuse(endpoint, JOIN_FAILED, REASON_LOCKED, "session is locked");
      return;
    }
    if (target.password != null && (password == null || password.isEmpty())) {
      refuse(endpoint, JOIN_FAILED, REASON_PASSWORD_REQUIRED, "password required");
      return;
    }
    if (target.password != null && !target.password.equals(password)) {
      refuse(endpoint, JOIN_FAILED, REASON_PASSWORD_WRONG, "wrong password");
      return;
    }
    leaveSession(endpoint);
    Participant me = target.add(name, SessionClient.PERMISSION_ACTIVE);
    endpoint.hosted = target;
    endpoint.clientId = me.id;
    endpoint.closed = false;
    tell(endpoint, listener -> listener.onSessionConnectionStateChanged(STATE_ONLINE));
    tell(endpoint, SessionListener::onSessionJoined);
    for (Participant client : target.clients.values()) {
      SessionClient snapshot = client.snapshot();
      tell(endpoint, listener -> listener.onSessionClientJoined(snapshot));
    }
    EnabledModules modules = target.modules;
    tell(endpoint, listener -> listener.onSessionModulePermissionUpdated(modules));
    if (target.presenter != -1) {
      showDesktop(endpoint);
    }
    for (int clientId : target.streaming) {
      startDecoder(endpoint, clientId);
    }
  }

  /** A refused join: the error, then the server closes the connection (state 2). */
  private static void refuse(Endpoint endpoint, int type, int reason, String message) {
    tell(endpoint, listener -> listener.onSessionError(type, reason, message));
    endpoint.closed = true;
    tell(endpoint, listener -> listener.onSessionConnectionStateChanged(STATE_CLOSED));
  }

  /** The remote agent answers after the call (see the class comment). */
  static void joinRemoteService(Session session, ConnectToRemoteInformation info) {
    Runnable answer = () -> sync(() -> {
      Endpoint endpoint = endpoint(session);
      RemoteService service = services.get(info.guidRemote);
      if (service == null || service.isOffline()) {
        tell(endpoint, listener -> listener.onSessionError(JOIN_FAILED, REASON_NOT_FOUND,
            "remote service " + info.guidRemote + " not reachable"));
        return;
      }
      leaveSession(endpoint);
      endpoint.remote = info;
      endpoint.closed = false;
      tell(endpoint, listener -> listener.onSessionConnectionStateChanged(STATE_ONLINE));
      tell(endpoint, listener -> listener.onSessionConnectionInfo(Session.CONNECTION_CONNECTED));
      tell(endpoint, SessionListener::onSessionJoined);
      view(endpoint, remoteDesktop(info.guidRemote));
    });
    Looper looper = Looper.myLooper();
    if (looper != null) {
      new Handler(looper).post(answer);
    } else {
      answer.run();
    }
  }

  /** close(): leaves the session or remote desktop; the connection closes (state 2), once. */
  static synchronized void close(Session session) {
    Endpoint endpoint = endpoint(session);
    leaveSession(endpoint);
    if (!endpoint.closed) {
      endpoint.closed = true;
      tell(endpoint, listener -> listener.onSessionConnectionStateChanged(STATE_CLOSED));
    }
  }

  static synchronized void destroy(Session session) {
    Endpoint endpoint = endpoints.remove(session);
    if (endpoint != null) {
      leaveSession(endpoint);
      owners.values().removeIf(owner -> owner == endpoint);
    }
  }

  private static void leaveSession(Endpoint endpoint) {
    HostedSession session = endpoint.hosted;
    endpoint.hosted = null;
    endpoint.remote = null;
    endpoint.renderer = null;
    endpoint.input = null;
    endpoint.decoders.clear();
    if (session != null) {
      session.remove(endpoint.clientId);
    }
  }

  static synchronized void setModule(Session session, Object module) {
    Endpoint endpoint = endpoint(session);
    if (module instanceof Chat) {
      endpoint.chat = (Chat) module;
    } else if (module instanceof Audio) {
      endpoint.audio = (Audio) module;
    } else if (module instanceof Video) {
      endpoint.video = (Video) module;
    } else if (module instanceof DesktopSharing) {
      endpoint.sharing = (DesktopSharing) module;
    }
    owners.put(module, endpoint);
  }

  /** Chat.detach, Video.detach and nativeDestroy: the module (or grabber) leaves its Session. */
  static synchronized void detach(Object module) {
    Endpoint endpoint = owners.remove(module);
    if (endpoint == null) {
      return;
    }
    if (endpoint.chat == module) {
      endpoint.chat = null;
    } else if (endpoint.audio == module) {
      endpoint.audio = null;
    } else if (endpoint.video == module) {
      endpoint.video = null;
      endpoint.decoders.clear();
    } else if (endpoint.sharing == module) {
      endpoint.sharing = null;
    } else if (endpoint.grabber == module) {
      endpoint.grabber = null;
    }
  }

  static synchronized SessionClient myClient(Session session) {
    Endpoint endpoint = endpoint(session);
    return endpoint.hosted == null ? null : endpoint.hosted.client(endpoint.clientId);
  }

  static synchronized ArrayList<SessionClient> clients(Session session) {
    HostedSession joined = endpoint(session).hosted;
    return joined == null ? new ArrayList<>() : new ArrayList<>(joined.clients());
  }

  static synchronized SessionClient client(Session session, int clientId) {
    HostedSession joined = endpoint(session).hosted;
    return joined == null ? null : joined.client(clientId);
  }

  static synchronized int communicationPermissions(Session session, int clientId) {
    HostedSession joined = endpoint(session).hosted;
    Participant client = joined == null ? null : joined.clients.get(clientId);
    return client == null ? 0 : client.communication;
  }

  static synchronized int sessionId(Session session) {
    Endpoint endpoint = endpoint(session);
    if (endpoint.remote != null) {
      return endpoint.remote.sessionId;
    }
    return endpoint.hosted == null ? 0 : endpoint.hosted.number;
  }

  static synchronized EnabledModules enabledModules(Session session) {
    HostedSession joined = endpoint(session).hosted;
    return joined == null ? new EnabledModules() : joined.modules;
  }

  static synchronized int demoTimeout(Session session) {
    HostedSession joined = endpoint(session).hosted;
    return joined == null ? 0 : joined.demoTimeout;
  }

  /**
   * The app's requests about clients (and the presenter) are recorded and granted.
   */
  static synchronized void request(Session session, String request, Consumer<HostedSession> grant) {
    HostedSession joined = endpoint(session).hosted;
    if (joined != null) {
      joined.requests.add(request);
      grant.accept(joined);
    }
  }

  /** Accepted: the app's client presents; with allow, the asking client also controls it. */
  static synchronized void accessControlAccepted(Session session, int clientId, boolean allow) {
    Endpoint endpoint = endpoint(session);
    HostedSession joined = endpoint.hosted;
    if (joined == null) {
      return;
    }
    joined.accessAnswers.add("accepted " + clientId + " " + allow);
    joined.present(endpoint.clientId);
    if (allow) {
      joined.control(clientId, endpoint.clientId);
    }
  }

  static synchronized void accessControlRejected(Session session, int clientId) {
    HostedSession joined = endpoint(session).hosted;
    if (joined != null) {
      joined.accessAnswers.add("rejected " + clientId);
    }
  }

  // ---------------------------------------------------------------- shadow-facing: modules

  static synchronized ArrayList<ChatMessage> messages(Chat chat) {
    Endpoint endpoint = owners.get(chat);
    ArrayList<ChatMessage> messages = new ArrayList<>();
    if (endpoint != null && endpoint.hosted != null) {
      for (ChatMessage message : endpoint.hosted.history) {
        messages.add(relative(message, endpoint));
      }
    }
    return messages;
  }

  static synchronized void sendChat(Chat chat, String text) {
    Endpoint endpoint = owners.get(chat);
    if (endpoint != null && endpoint.hosted != null) {
      endpoint.hosted.chat(endpoint.clientId, text);
    }
  }

  static synchronized void encodeAndSend(Audio audio, ByteBuffer buffer, int size) {
    Endpoint endpoint = owners.get(audio);
    if (endpoint == null || endpoint.hosted == null) {
      return;
    }
    byte[] samples = new byte[size];
    for (int i = 0; i < size; i++) {
      samples[i] = buffer.get(i);
    }
    endpoint.hosted.audioSent.computeIfAbsent(endpoint.clientId, id -> new ByteArrayOutputStream())
        .write(samples, 0, size);
    endpoint.hosted.sendAudio(endpoint.clientId, samples, endpoint);
  }

  static synchronized int microphoneVolume(Audio audio) {
    return volumes.getOrDefault(audio, 100);
  }

  static synchronized void setMicrophoneVolume(Audio audio, int volume) {
    volumes.put(audio, volume);
  }

  static synchronized boolean opusEnabled(Audio audio) {
    Endpoint endpoint = owners.get(audio);
    return endpoint != null && endpoint.hosted != null && endpoint.hosted.opus;
  }

  static synchronized TreeMap<Integer, VideoDecoder> decoders(Video video) {
    Endpoint endpoint = owners.get(video);
    return endpoint == null ? new TreeMap<>() : new TreeMap<>(endpoint.decoders);
  }

  static synchronized Bitmap decodedFrame(VideoDecoder decoder) {
    return decoded.get(decoder);
  }

  static synchronized void initialiseEncoder(VideoEncoder encoder, Video video) {
    encoders.put(encoder, video);
  }

  static synchronized void stopEncoder(VideoEncoder encoder) {
    encoders.remove(encoder);
  }

  static synchronized void encodeAndSendFrame(VideoEncoder encoder, byte[] frame) {
    Endpoint endpoint = owners.get(encoders.get(encoder));
    if (endpoint != null && endpoint.hosted != null) {
      endpoint.hosted.videoSent.computeIfAbsent(endpoint.clientId, id -> new ArrayList<>())
          .add(frame.clone());
    }
  }

  static synchronized DesktopRenderer renderer(DesktopSharing sharing) {
    Endpoint endpoint = owners.get(sharing);
    return endpoint == null ? null : endpoint.renderer;
  }

  static synchronized DesktopInput input(DesktopSharing sharing) {
    Endpoint endpoint = owners.get(sharing);
    return endpoint == null ? null : endpoint.input;
  }

  /** The desktop a DesktopSharing, DesktopRenderer or DesktopInput acts on, or null. */
  static synchronized Desktop desktopOf(Object object) {
    Endpoint endpoint = owners.get(object);
    return endpoint != null ? desktopOf.get(endpoint.renderer) : desktopOf.get(object);
  }

  /** Runs an action on the desktop the object acts on, if any. */
  static synchronized void onDesktop(Object object, Consumer<Desktop> action) {
    Desktop desktop = desktopOf(object);
    if (desktop != null) {
      action.accept(desktop);
    }
  }

  static void rerender(DesktopRenderer renderer) {
    onDesktop(renderer, desktop -> desktop.render(renderer));
  }

  static void input(DesktopInput input, String event) {
    onDesktop(input, desktop -> desktop.inputs.add(event));
  }

  static void mouseAt(DesktopInput input, int x, int y) {
    onDesktop(input, desktop -> desktop.mouseAt(x, y));
  }

  static void cursor(DesktopInput input, int[] position) {
    onDesktop(input, desktop -> {
      position[0] = desktop.cursorX;
      position[1] = desktop.cursorY;
    });
  }

  static void setQuality(DesktopSharing sharing, int quality) {
    onDesktop(sharing, desktop -> desktop.quality = quality);
  }

  static void setMonitor(DesktopSharing sharing, int monitor) {
    onDesktop(sharing, desktop -> desktop.monitor = monitor);
  }

  static synchronized int monitorCount(DesktopSharing sharing) {
    Desktop desktop = desktopOf(sharing);
    return desktop == null ? -1 : desktop.monitorCount;
  }

  static void keyCombo(DesktopSharing sharing, String combo) {
    onDesktop(sharing, desktop -> desktop.keyCombos.add(combo));
  }

  static void reboot(DesktopSharing sharing) {
    onDesktop(sharing, desktop -> desktop.reboots++);
  }

  /**
   * A screen image of the presenting app (rowStride bytes a row, RGBA): its frame goes to the
   * other participants.
   */
  static synchronized void screenImage(DesktopGrabber grabber, ByteBuffer image, int rowStride,
      int width, int height) {
    Endpoint endpoint = owners.get(grabber);
    HostedSession joined = endpoint == null ? null : endpoint.hosted;
    if (joined == null || joined.presenter != endpoint.clientId || joined.desktop == null) {
      return;
    }
    // Read as colours, not with copyPixelsFromBuffer, whose byte order is the graphics mode's.
    int[] pixels = new int[width * height];
    for (int row = 0; row < height; row++) {
      for (int x = 0; x < width; x++) {
        int at = row * rowStride + x * 4;
        pixels[row * width + x] = Color.argb(image.get(at + 3) & 0xff, image.get(at) & 0xff,
            image.get(at + 1) & 0xff, image.get(at + 2) & 0xff);
      }
    }
    Bitmap frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    joined.desktop.frame(frame);
  }

  static synchronized void initLogging(boolean enabled, boolean verbose) {
    loggingEnabled = enabled;
    loggingVerbose = verbose;
  }

  // ---------------------------------------------------------------- shadow-facing: RemoteManager

  static synchronized void initialiseManager(RemoteManager manager, LoginResult login) {
    managers.put(manager, new Manager(login));
  }

  /** Runs an action on a RemoteManager's state, once it is initialised and has a delegate. */
  static synchronized void onManager(RemoteManager remoteManager, Consumer<Manager> action) {
    Manager manager = managers.get(remoteManager);
    if (manager != null && manager.delegate != null) {
      action.accept(manager);
    }
  }

  static synchronized void destroyManager(RemoteManager manager) {
    managers.remove(manager);
  }

  static synchronized void setDelegate(RemoteManager remoteManager,
      RemoteManagerDelegate delegate) {
    Manager manager = managers.get(remoteManager);
    if (manager != null) {
      manager.delegate = delegate;
      manager.loaded = false;
      manager.shown.clear();
    }
  }

  /**
   * The UI is ready: it gets the virtual views and the folders (parents first), the server's
   * status text ("list retrieved"), then its view.
   */
  static void uiLoaded(Manager manager) {
    RemoteManagerDelegate delegate = manager.delegate;
    String[][] views = {{ROOT, "RM_TV_ROOT"}, {GLOBAL_SEARCH, "RM_TV_GLOBALSEARCH"},
        {LAST_USED, "RM_TV_LASTUSED"}, {FAVORITES, "RM_TV_FAVORITES"}};
    for (String[] view : views) {
      RemoteFolder folder = new RemoteFolder();
      folder.setGuidFolder(view[0]);
      folder.setName(delegate.getTextResource(view[1], "", "", "", "", ""));
      folder.setTreeRoot(true);
      folder.setVirtualRoot(view[0].equals(ROOT));
      delegate.folderViewAddOrUpdateItem(view[0], folder);
    }
    Set<String> sent = new LinkedHashSet<>();
    sent.add(ROOT);
    boolean progress = true;
    while (progress) {
      progress = false;
      for (RemoteFolder folder : folders.values()) {
        boolean parentKnown = sent.contains(folder.getGuidParentFolder())
            || !folders.containsKey(folder.getGuidParentFolder());
        if (!sent.contains(folder.getGuidFolder()) && parentKnown) {
          sent.add(folder.getGuidFolder());
          delegate.folderViewAddOrUpdateItem(folder.getGuidFolder(), RemoteCopies.copyOf(folder));
          progress = true;
        }
      }
    }
    manager.loaded = true;
    delegate.setServiceStatusInfo(delegate.getTextResource("RM_STATUS_LISTRETRIEVED", "", "", "",
        "", ""));
    manager.showView();
  }

  static void selectFolder(Manager manager, String guid) {
    manager.folder = guid;
    manager.showView();
  }

  static void clearSelection(Manager manager) {
    manager.folder = null;
    manager.shown.clear();
    manager.delegate.clearServiceList();
  }

  static void applyFilter(Manager manager, String text) {
    manager.filter = text == null ? "" : text;
    manager.showView();
  }

  /** favoriteType: 1 favourite, 2 last used, 3 both. */
  static synchronized void favorite(String guidService, boolean favorite) {
    RemoteService service = services.get(guidService);
    if (service == null) {
      return;
    }
    boolean lastUsed = service.isLastUsed();
    service.setFavoriteType((favorite ? 1 : 0) + (lastUsed ? 2 : 0));
    putService(service);
  }

  static void connect(Manager manager, String guidService) {
    RemoteService service = services.get(guidService);
    if (service == null) {
      return;
    }
    manager.delegate.connectToService(new ConnectToRemoteInformation(guidService, "",
        service.getOnlineOnServer(), service.getName(), service.getClientVersion(), 0, false,
        manager.login.getGuidUser(), "", manager.login.getDisplayName(), false));
  }

  // ---------------------------------------------------------------- helpers

  /** Clears every session, service and record (ShadowSession's resetter). */
  static synchronized void reset() {
    hosted.clear();
    endpoints.clear();
    owners.clear();
    desktopOf.clear();
    encoders.clear();
    decoded.clear();
    volumes.clear();
    folders.clear();
    services.clear();
    remoteDesktops.clear();
    managers.clear();
    refusedLicences.clear();
    licences.clear();
    handles = 0;
    loggingEnabled = false;
    loggingVerbose = false;
  }

  private static Endpoint endpoint(Session session) {
    return endpoints.computeIfAbsent(session, Endpoint::new);
  }

  /** The presenter gets a grabber; the others view the presenter's desktop, or nothing. */
  private static void showDesktop(Endpoint endpoint) {
    HostedSession session = endpoint.hosted;
    if (session.presenter == endpoint.clientId) {
      unview(endpoint);
      if (endpoint.grabber == null) {
        endpoint.grabber = new DesktopGrabber();
        owners.put(endpoint.grabber, endpoint);
      }
      DesktopGrabber grabber = endpoint.grabber;
      if (endpoint.sharing != null) {
        each(endpoint.sharing.getListener(), listener -> listener.onDesktopGrabberSet(grabber));
      }
    } else if (session.desktop != null) {
      view(endpoint, session.desktop);
    } else {
      unview(endpoint);
    }
  }

  private static void view(Endpoint endpoint, Desktop desktop) {
    DesktopRenderer renderer = new DesktopRenderer();
    DesktopInput input = new DesktopInput();
    desktopOf.put(renderer, desktop);
    desktopOf.put(input, desktop);
    endpoint.renderer = renderer;
    endpoint.input = input;
    if (endpoint.sharing != null) {
      each(endpoint.sharing.getListener(),
          listener -> listener.onDesktopSharingRendererSet(renderer));
      each(endpoint.sharing.getListener(), listener -> listener.onDesktopSharingInputSet(input));
    }
  }

  private static void unview(Endpoint endpoint) {
    if (endpoint.renderer == null) {
      return;
    }
    endpoint.renderer = null;
    endpoint.input = null;
    if (endpoint.sharing != null) {
      each(endpoint.sharing.getListener(), listener -> listener.onDesktopSharingRendererSet(null));
      each(endpoint.sharing.getListener(), listener -> listener.onDesktopSharingInputSet(null));
    }
  }

  private static void startDecoder(Endpoint endpoint, int clientId) {
    if (endpoint.video == null) {
      return;
    }
    VideoDecoder decoder = new VideoDecoder();
    endpoint.decoders.put(clientId, decoder);
    Video.ClientStartsStreamingArgument argument =
        new Video.ClientStartsStreamingArgument(clientId, decoder);
    each(endpoint.video.getListener(), listener -> listener.onVideoClientStartsStreaming(argument));
  }

  private static void stopDecoder(Endpoint endpoint, int clientId) {
    if (endpoint.decoders.remove(clientId) != null && endpoint.video != null) {
      each(endpoint.video.getListener(),
          listener -> listener.onVideoClientStopsStreaming(clientId));
    }
  }

  private static ChatMessage relative(ChatMessage message, Endpoint endpoint) {
    return new ChatMessage(message.getSender(), message.getMessage(),
        message.getSenderId() == endpoint.clientId, message.getSenderId(), message.getTimeStamp());
  }

  private static void tell(Endpoint endpoint, Consumer<SessionListener> call) {
    each(endpoint.session.getListener(), call);
  }

  private static <L> void each(ListenerHandler<L> handler, Consumer<L> call) {
    for (L listener : handler.getListeners()) {
      call.accept(listener);
    }
  }

  private static void sync(Runnable action) {
    synchronized (EngineServer.class) {
      action.run();
    }
  }

  private static <T> T sync(Supplier<T> action) {
    synchronized (EngineServer.class) {
      return action.get();
    }
  }
}
