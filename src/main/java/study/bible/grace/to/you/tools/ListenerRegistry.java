/*
 * A single enum instance with a method that wraps an analytics listener in a weak reference.
 */
package study.bible.grace.to.you.tools;

import java.lang.ref.WeakReference;

import listener.AnalyticsListener;

public enum ListenerRegistry {

    INSTANCE;

    public void registerListener(AnalyticsListener listener) {
        new WeakReference<>(listener);
    }
}
