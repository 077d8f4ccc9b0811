package remote;

import java.util.function.Consumer;

/** The reply half of an async request: DispatchTask case 5 hands the result to consumer. */
public final class ResultRelay {
    public final Consumer<Object> consumer;

    public ResultRelay(Consumer<Object> consumer) {
        this.consumer = consumer;
    }
}
