/*
 * Turns a mutable NaviParamsBuilder, whose defaults come from builder(), into a validated,
 * immutable navigation request. The constructor normalizes both languages and rejects bad task
 * IDs, revisions and destination names. sameTask decides which fields make two requests the same
 * task revision.
 */
package cn.zalleno.mapsdk.delivery;

import model.NaviParamsBuilder;

import locale.TextUtils2;

import java.util.Objects;

import java.io.Serializable;

/** Immutable delivery navigation request. */
public final class DeliveryNaviParams implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String language;
    public final String voiceLanguage;
    public final String taskId;
    public final long revision;
    public final DeliveryPoint destination;
    public final DeliveryVehicleType vehicleType;
    public final String destinationName;
    public final boolean voiceEnabled;
    public final boolean recordJourney;

    private DeliveryNaviParams(NaviParamsBuilder b) {
        language = TextUtils2.normalizeLanguage(b.language);
        // A null voice language falls back to the UI language, so voice follows the UI unless it
        // is set explicitly.
        voiceLanguage = TextUtils2.normalizeLanguage(b.voiceLanguage != null ? b.voiceLanguage : b.language);
        taskId = Objects.requireNonNull(b.taskId, "taskId");
        // The task ID must be non-blank and at most 160 characters; revision 0 is allowed, while
        // -1 throws.
        if (taskId.trim().isEmpty() || taskId.length() > 160 || b.revision < 0)
            throw new IllegalArgumentException("Invalid task ID or revision");
        revision = b.revision;
        destination = Objects.requireNonNull(b.destination, "destination");
        vehicleType = Objects.requireNonNull(b.vehicleType, "vehicleType");
        destinationName = b.destinationName;
        if (destinationName == null || destinationName.trim().isEmpty() || destinationName.length() > 160)
            throw new IllegalArgumentException("Invalid destination name");
        voiceEnabled = b.voiceEnabled;
        recordJourney = b.recordJourney;
    }

    public static NaviParamsBuilder builder() {
        NaviParamsBuilder b = new NaviParamsBuilder();
        // voiceLanguage starts null so that it tracks language; taskId, destination and
        // vehicleType are not set here and are checked only at construction.
        b.language = "zh-CN"; b.voiceLanguage = null; b.destinationName = "目的地"; b.voiceEnabled = true;
        return b;
    }

    public String getEffectiveVoiceLanguage() { return TextUtils2.normalizeLanguage(voiceLanguage); }

    /** Entry point for the builder, which cannot reach the private constructor. */
    public DeliveryNaviParams(NaviParamsBuilder b, int unused) {
        // Delegates so that both constructors run the same validation.
        this(b);
    }

    public boolean sameTask(DeliveryNaviParams other) {
        // Compares only identity and route-defining fields, using exact double equality;
        // languages, name, voice and recording are ignored, so two requests for revision 3 of one
        // task that differ only in voiceEnabled count as the same.
        return other != null && taskId.equals(other.taskId) && revision == other.revision
                && vehicleType == other.vehicleType && destination.latitude == other.destination.latitude
                && destination.longitude == other.destination.longitude;
    }
}
