package model;

/** An event of the delivery guidance service, handed to its listeners. */
public final class DeliveryEvent {
    public final String type;
    public final String payloadJson;

    public DeliveryEvent(String type, String payloadJson) {
        this.type = type;
        this.payloadJson = payloadJson;
    }
}
