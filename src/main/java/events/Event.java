package events;

/** Something that happened, for the handlers subscribed to it. */
public final class Event {
}
