/*
 * Detects the soft keyboard from the size of each window's visible frame and notifies subscribers.
 * register keeps a weak reference to each subscriber and, for a View, watches its root view once
 * the view is attached, whether now or later. watch installs one global layout listener per root
 * and records that root's last state. On each layout pass the listener compares the visible frame
 * with the root's height and calls post only when the state flips. post delivers to every live
 * IkeyBoardCallback that is not a View, and to View subscribers whose root is the one that
 * changed. All of this runs without locks, from register calls and layout callbacks.
 */
package com.norvino.keyboardlib.core;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.norvino.keyboardlib.callback.IkeyBoardCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Watches the windows of the registered views: when the visible part of a window shrinks by more
 * than a quarter the soft keyboard is taken as shown, and when it grows back as hidden. Each change
 * is passed to the registered objects of that window that implement IkeyBoardCallback.
 */
public class KeyBoardEventBus {

    /**
     * Created lazily on the first getDefault call.
     */
    private static KeyBoardEventBus defaultInstance;

    /**
     * Weak references let a subscriber that never unregisters still be garbage-collected; cleared
     * entries are pruned on each register and unregister.
     */
    private final List<WeakReference<Object>> subscribers = new ArrayList<>();
    /** Root views watched so far, with the last keyboard state seen in each. */
    private final WeakHashMap<View, Boolean> roots = new WeakHashMap<>();

    public static KeyBoardEventBus getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new KeyBoardEventBus();
        }
        return defaultInstance;
    }

    public void register(Object subscriber) {
        // Prunes cleared references before adding. The same object registered twice gets two
        // entries, so it is notified twice per change.
        Iterator<WeakReference<Object>> it = subscribers.iterator();
        while (it.hasNext()) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        subscribers.add(new WeakReference<>(subscriber));
        if (subscriber instanceof View) {
            View view = (View) subscriber;
            // A view that is already attached is watched at once; the attach listener covers views
            // attached later or moved into another window, since watch ignores roots it already
            // has.
            if (view.isAttachedToWindow()) {
                watch(view.getRootView());
            }
            // This listener is never removed, so it stays on the view even after unregister.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    watch(v.getRootView());
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
    }

    public void unregister(Object subscriber) {
        // Removes every entry for this subscriber, so one call undoes any number of registrations,
        // and drops cleared references along the way.
        Iterator<WeakReference<Object>> it = subscribers.iterator();
        while (it.hasNext()) {
            Object registered = it.next().get();
            if (registered == null || registered == subscriber) {
                it.remove();
            }
        }
    }

    private void watch(final View root) {
        // One layout listener per root, however many registered views share that window.
        if (roots.containsKey(root)) {
            return;
        }
        // Every root starts as "hidden", so a window that first lays out with the keyboard already
        // up reports shown on its first layout pass.
        roots.put(root, false);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getHeight();
                // The keyboard counts as shown when more than a quarter of the root's height is
                // hidden below the visible frame. With height 2000 and visible bottom 1100, 900 >
                // 500 means shown; with bottom 1900, 100 is too small, so a navigation bar alone
                // never counts. A zero height never counts as shown.
                boolean shown = height > 0 && height - visible.bottom > height / 4;
                Boolean last = roots.get(root);
                // Posts only on a real change, so repeated layouts with the keyboard open do not
                // re-notify; a root with no recorded entry is skipped.
                if (last != null && last != shown) {
                    roots.put(root, shown);
                    post(root, shown);
                }
            }
        });
    }

    private void post(View root, boolean shown) {
        // Targets are gathered first, so a callback that registers or unregisters does not modify
        // the list while it is being iterated.
        List<IkeyBoardCallback> targets = new ArrayList<>();
        for (WeakReference<Object> ref : subscribers) {
            Object subscriber = ref.get();
            // A subscriber that is not a View hears changes from every watched window but never
            // causes a window to be watched; a View subscriber hears only its own window.
            if (subscriber instanceof IkeyBoardCallback
                    && (!(subscriber instanceof View) || ((View) subscriber).getRootView() == root)) {
                targets.add((IkeyBoardCallback) subscriber);
            }
        }
        for (IkeyBoardCallback callback : targets) {
            if (shown) {
                callback.onKeyBoardShow();
            } else {
                callback.onKeyBoardHidden();
            }
        }
    }
}
