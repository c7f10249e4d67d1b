package listener;

/**
 * Something that wants to hear about analytics; registered with ListenerRegistry.
 */
public interface AnalyticsListener {
}
