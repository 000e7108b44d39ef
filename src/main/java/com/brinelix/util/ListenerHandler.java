/*
 * Keeps a lock-guarded list of listeners compared by identity, so the same object is stored at
 * most once. Each mutator and getListeners take callLock around their work, and getListeners
 * returns a copy so callers can iterate without holding the lock. lockForCall and unlockForCall
 * are public, so a caller can hold the lock across several steps. Because callLock is a
 * ReentrantLock, the holding thread may call the handler's methods again, but each lock needs a
 * matching unlock.
 */
package com.brinelix.util;

import android.util.Log;

import app.text.StringHelper;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class handles a list of listeners of type ListenerType.
 * It provides methods to easily add and remove listeners.
 * The listener can also be set explicitly to null.
 */
public class ListenerHandler<ListenerType> {
    private static final String TAG = "ListenerHandler";
    private final ArrayList<ListenerType> listeners = new ArrayList<>();
    private final Lock callLock = new ReentrantLock();

    public void addListener(final ListenerType listener) {
        lockForCall();

        // Duplicates are decided by == rather than equals, so a second add of the same object only
        // logs a warning.
        boolean matchingFound = false;
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                matchingFound = true;
                break;
            }
        }
        if (!matchingFound) {
            listeners.add(listener);
        } else {
            Log.w(TAG, "could not add Listener because already in List");
        }

        unlockForCall();
    }

    public ArrayList<ListenerType> getListeners() {
        lockForCall();
        ArrayList<ListenerType> copy = new ArrayList<>(listeners);
        unlockForCall();
        return copy;
    }

    public void lockForCall() {
        callLock.lock();
    }

    public void removeListener(final ListenerType listener) {
        lockForCall();

        boolean removed = false;
        // Only the first identical entry is removed; addListener and setListener never store the
        // same object twice, so there is at most one.
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                removed = true;
                break;
            }
        }

        // The lock is released before the warning is logged, so logging never runs while other
        // threads wait.
        unlockForCall();

        if (!removed) {
            Log.w(TAG, "could not remove Listener because not in List");
        }
    }

    public void setListener(final ListenerType listener) {
        lockForCall();

        // Replaces every listener with the given one; passing null just empties the list.
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }

        unlockForCall();
    }

    @Override
    public String toString() {
        return StringHelper.newStringBuilder("ListenerHandler registered listeners: ")
                .append(listeners.toString())
                .toString();
    }

    public void unlockForCall() {
        callLock.unlock();
    }
}
