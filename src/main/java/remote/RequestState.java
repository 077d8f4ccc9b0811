package remote;

/** The body of the request in flight and whether its reply is still awaited (see DispatchTask case 7). */
public final class RequestState {
    public volatile Object pendingBody;
    public volatile boolean waiting;
}
