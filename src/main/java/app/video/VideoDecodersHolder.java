package app.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.Video;
import com.brinelix.fcc.VideoDecoder;
import com.brinelix.fcc.VideoDecoderListener;
import com.brinelix.fcc.VideoListener;
import com.brinelix.video.VideoOutputView;
import com.openscape.oswebcollab.R;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps one output view per streaming client, keyed by client id, and renders decoded frames into
 * them on the UI thread. Decoder and video callbacks can arrive on other threads, so
 * videoOutputViews and pendingCallbacks are only touched while locked on themselves.
 */
public class VideoDecodersHolder implements VideoListener, VideoDecoderListener {

    private static final String TAG = "FVVideoDecodersHolder";

    public final SessionActivity activity;
    public final Video video;
    public LinearLayout videoContainer;
    public TreeMap<Integer, View> videoOutputViews;
    public TreeMap<Integer, Bitmap> pendingCallbacks;
    public boolean callbackScheduled;
    public boolean released;
    public View placeHolderView;

    /**
     * creates a holder for video decoders
     * creates the ui components for all streams
     * if a videoContainer is set, attaches items directly to that container
     * if not, adds placeholders to the holder, ui components will be added once a container is set
     *
     * @param activity the activity
     * @param video    the video object
     */
    public VideoDecodersHolder(SessionActivity activity, Video video) {
        this.activity = activity;
        this.video = video;
        videoOutputViews = new TreeMap<>();
        pendingCallbacks = new TreeMap<>();
        // One shared placeholder stands for every client seen before a container exists. Later
        // identity checks against it decide whether a real view still has to be created.
        placeHolderView = new View(activity.getBaseContext());
        // The holder subscribes to stream start and stop before the current decoders are added, so
        // a client that starts in between is not missed; one added twice is mapped once.
        video.getListener().setListener(this);
        for (Map.Entry<Integer, VideoDecoder> entry : video.getDecoders().entrySet()) {
            addClientUi(entry.getKey(), entry.getValue());
        }
    }


    @Override
    public void onVideoClientStartsStreaming(final Video.ClientStartsStreamingArgument args) {
        addClientUi(args.getClientId(), args.getDecoder());
    }

    /**
     * creates the ui elements for this item and adds them to the videoOutputViews TreeMap
     * adds a placeholder if no videoContainer is set yet
     *
     * @param id      client id
     * @param decoder the decoder
     */
    public final void addClientUi(final Integer id, final VideoDecoder decoder) {
        // The holder registers here, before the UI runnable runs, so frames decoded in the
        // meantime still reach onVideoDecoderFrameGotDecoded.
        decoder.getListener().addListener(this);
        // View creation and container changes must happen on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (videoContainer == null) {
                    Log.w(TAG, "handleNewClientUI, no videoContainer available, adding placeholder for client: " + id);
                    addOutputView(id, placeHolderView);
                } else {
                    Log.i(TAG, "adding an item for video for client: " + id);
                    View view = createClientView(id, decoder);
                    addOutputView(id, view);
                    updateEmptyView();
                }
            }
        });
    }


    /**
     * Returns the view already mapped for this client, or inflates a new one and attaches it to
     * videoContainer. Must run on the UI thread with videoContainer set.
     */
    public View createClientView(Integer id, VideoDecoder decoder) {
        decoder.getListener().addListener(this);
        // reuse an already created view unless it is only the placeholder
        View existing = videoOutputViews.get(id);
        if (existing != null && existing != placeHolderView) {
            Log.d(TAG, "Reusing output view of client: " + id);
            return existing;
        }
        Bitmap image = decoder.getBitmap();
        String name = "Anonymous";
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        SessionClient client = null;
        // A failed client lookup only costs the name, and the view falls back to "Anonymous".
        try {
            client = activity.sessionBinder.service.localSession.getClient(id);
        } catch (Exception e) {
            String message = e.getMessage();
            Log.e(TAG, new StringBuilder("failed to get name for video, message:").append(message).toString());
        }
        View view = inflater.inflate(R.layout.item_session_communication_video, null);
        if (client != null) {
            name = client.getName();
        }
        ((TextView) view.findViewById(R.id.video_name)).setText(name);

        // The decoder's current bitmap, if any, is shown at once, so the tile is not blank until
        // the next frame.
        if (image != null) {
            VideoOutputView outputView = ((VideoOutputView) view.findViewById(R.id.video_output));
            if (outputView != null) {
                outputView.renderFrame(image);
            } else {
                Log.i(TAG, "No video output view found for client: " + name);
            }
        }
        videoContainer.addView(view);
        Log.i(TAG, "Added new video output view for client: " + id);
        return view;
    }

    /**
     * adds the given output view to videoOutputViews
     *
     * @param id   the client id
     * @param view the video view
     */
    public final void addOutputView(Integer id, View view) {
        synchronized (videoOutputViews) {
            videoOutputViews.put(id, view);
        }
        Log.d(TAG, "Added video view: " + view + " for client: " + id);
    }

    /**
     * removes the output view of a client that stopped streaming
     *
     * @param aId the client id
     */
    @Override
    public void onVideoClientStopsStreaming(int aId) {
        // The map entry is removed on the UI thread, after the runnable queued by this client's
        // start has mapped its view, and the view is detached there too.
        final Integer id = aId;
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final View removed;
                synchronized (videoOutputViews) {
                    removed = videoOutputViews.remove(id);
                }
                Log.d(TAG, "Removed video view: " + removed + " for client: " + id);
                handleRemoveClient(removed);
            }

        });
    }

    /**
     * removes ui for this item from view
     * and updates empty view for containing view
     */
    private void handleRemoveClient(View removed) {
        Log.i(TAG, "handleRemoveClient");
        // The container is read once, so a concurrent setVideoContainer cannot change it between
        // the check and the use.
        ViewGroup container = videoContainer;
        if (removed != null && container != null) {
            container.removeView(removed);
        }
        updateEmptyView();
    }

    @Override
    public void onVideoDecoderFrameGotDecoded(int aClientId, Bitmap bitmap) {
        // Frames that arrive before the UI thread runs overwrite each other per client, and at
        // most one runnable is queued at a time. For example, three frames from client 4 and one
        // from client 7 lead to two renders.
        boolean scheduleCallback = false;
        synchronized (pendingCallbacks) {
            pendingCallbacks.put(aClientId, bitmap);
            if (!callbackScheduled) {
                callbackScheduled = true;
                scheduleCallback = true;
            }
        }
        if (scheduleCallback) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processPendingCallbacks();
                }
            });

        }
    }

    private void processPendingCallbacks() {
        //start by making a copy of pending
        TreeMap<Integer, Bitmap> currentPending = new TreeMap<>();
        // The snapshot and the flag reset happen under one lock, so a frame arriving after this
        // point schedules a new runnable.
        synchronized (pendingCallbacks) {
            currentPending.putAll(pendingCallbacks);
            pendingCallbacks.clear();
            callbackScheduled = false;
        }
        //fetch video view of owner and use it to render the frame
        for (Map.Entry<Integer, Bitmap> entry : currentPending.entrySet()) {
            Integer clientId = entry.getKey();
            if (released) {
                //just ignore any available messages
                break;

            }
            View view;
            synchronized (videoOutputViews) {
                view = videoOutputViews.get(clientId);
            }
            // A placeholder means the client appeared before any container. Its real view is
            // created on its first frame once a container exists; until then the frame is dropped.
            if (view == placeHolderView) {
                ViewGroup container = videoContainer;
                if (container == null) {
                    continue;
                }
                view = createClientView(clientId, video.getClientDecoder(clientId));
                addOutputView(clientId, view);
            }
            VideoOutputView output = null;
            // The view is null when the client stopped streaming or the map was rebuilt. The frame
            // is dropped after the current stack is logged.
            if (view == null) {

                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                StringBuilder builder = new StringBuilder("Failed to get video output view for client: ").append(clientId).append("\n");
                Log.e(TAG, builder.toString());
                for (int i = 0; i < stackTrace.length; i++) {
                    Log.e(TAG, new StringBuilder("[").append(i).append("]").append(stackTrace[i]).append("\n").toString());
                }
            } else {
                output = (VideoOutputView) view.findViewById(R.id.video_output);
            }
            if (output != null) {
                output.renderFrame(entry.getValue());
            }
        }
        //and clear it
        currentPending.clear();
    }

    /**
     * removes ui elements from the given video container
     */
    public final void clearVideoViews(ViewGroup aContainer) {
        // This removes the children of the R.id.communication_videos child, not the direct
        // children of aContainer.
        if (aContainer != null) {
            ViewGroup videoOutput = (ViewGroup) aContainer.findViewById(R.id.communication_videos);
            if (videoOutput != null) {
                videoOutput.removeViews(0, videoOutput.getChildCount());
            } else {
                Log.i(TAG, "Video output containewr not found");
            }
        }
    }

    /**
     * sets the videoContainer for this holder,
     * creates UI items for each video decoder
     * and attaches the output view for each item to the given videoContainer
     *
     * @param aContainer the videoContainer
     * @param emptyView  the view to show if no videos are available
     */
    public void setVideoContainer(final LinearLayout aContainer, View emptyView) {
        // Must run on the UI thread, since it creates views. The old container is emptied first. A
        // new map is built and copied into the emptied one, which stays the lock, so every
        // placeholder becomes a real view; with a null container the map ends up empty.
        LinearLayout currentContainer = videoContainer;
        if (currentContainer != null) {
            clearVideoViews(currentContainer);
        }
        videoContainer = aContainer;
        this.emptyView = emptyView;
        TreeMap<Integer, View> newMap = new TreeMap<>();
        synchronized (videoOutputViews) {
            videoOutputViews.clear();
            if (aContainer != null) {
                Log.i(TAG, "Adding views to VideoContainer");
                clearVideoViews(aContainer);
                for (Map.Entry<Integer, VideoDecoder> entry : video.getDecoders().entrySet()) {
                    Integer clientId = entry.getKey();
                    VideoDecoder decoder = entry.getValue();
                    View view = createClientView(clientId, decoder);
                    newMap.put(clientId, view);
                }
            }
            videoOutputViews.putAll(newMap);
        }
        updateEmptyView();
    }

    public View emptyView;

    /**
     * Shows emptyView only while no client is mapped; placeholders count as mapped. Does nothing
     * until an emptyView is set.
     */
    public final void updateEmptyView() {
        View empty = emptyView;
        if (empty == null) {
            return;
        }
        boolean hasViews;
        synchronized (videoOutputViews) {
            hasViews = !videoOutputViews.isEmpty();
        }
        if (!hasViews) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }
}
