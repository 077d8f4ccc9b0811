/*
 * Holds the immutable map settings a host chooses through the nested Builder: coordinate system,
 * control and offline flags, languages, initial camera, voice guidance, server URL and viewport
 * display version. The Builder starts from defaults, reads the server URL from app manifest
 * metadata when it is created, and checks some inputs as they are set. build() passes the builder
 * to the private constructor, which normalizes both languages and, when no center was set
 * explicitly, converts the default center into the chosen coordinate system. Setters return the
 * builder for chaining.
 */
package cn.zalleno.mapsdk.api;

import geo.CoordinateConverter;

import locale.TextUtils2;

import android.content.Context;

import common.CoordinatePair;
import common.CoordinateSystem;
import common.ManifestMetadata;

import java.util.Objects;

public final class ZallenoMapConfig {
    private final CoordinateSystem coordinateSystem;
    private final boolean builtInControls;
    private final boolean hostControlsMapChrome;
    private final boolean silentOfflinePreparation;
    private final String language;
    private final String voiceLanguage;
    private final ZallenoLatLng initialCenter;
    private final double initialZoom;
    private final boolean voiceGuidanceEnabled;
    private final boolean offlineMap;
    private final String serverBaseUrl;
    private final String viewportDisplayVersion;

    private ZallenoMapConfig(Builder builder) {
        coordinateSystem = builder.coordinateSystem;
        builtInControls = builder.builtInControls;
        hostControlsMapChrome = builder.hostControlsMapChrome;
        silentOfflinePreparation = builder.silentOfflinePreparation;
        offlineMap = builder.offlineMap;
        language = TextUtils2.normalizeLanguage(builder.language);
        // A null voice language follows the main language, so both are normalized by the same
        // rule.
        voiceLanguage = TextUtils2.normalizeLanguage(builder.voiceLanguage == null ? builder.language : builder.voiceLanguage);

        // The default center is only converted when the caller did not set one explicitly.
        ZallenoLatLng center = builder.initialCenter;
        // An explicit center is stored exactly as given, and a WGS84 config keeps the default
        // unchanged. Otherwise the default is treated as WGS84 and moved into the configured
        // system through CoordinateConverter.fromWgs84.
        if (!builder.explicitCenter && builder.coordinateSystem != CoordinateSystem.WGS84) {
            CoordinateSystem system = Objects.requireNonNull(builder.coordinateSystem);
            double lat = center.getLatitude();
            double lng = center.getLongitude();
            CoordinatePair converted = system == CoordinateSystem.WGS84
                    ? CoordinateConverter.toWgs84(lat, lng)
                    : CoordinateConverter.fromWgs84(lat, lng);
            center = new ZallenoLatLng(converted.latitude, converted.longitude);
        }
        // The conversion happens at build time, so calling coordinateSystem before or after
        // initialCenter on the builder gives the same result.
        initialCenter = center;
        initialZoom = builder.initialZoom;
        voiceGuidanceEnabled = builder.voiceGuidanceEnabled;
        serverBaseUrl = builder.serverBaseUrl;
        viewportDisplayVersion = builder.viewportDisplayVersion;
    }

    public CoordinateSystem getCoordinateSystem() { return coordinateSystem; }
    public boolean hasBuiltInControls() { return builtInControls; }
    public boolean hostControlsMapChrome() { return hostControlsMapChrome; }
    public boolean isSilentOfflinePreparation() { return silentOfflinePreparation; }
    public String getLanguage() { return language; }
    public String getVoiceLanguage() { return voiceLanguage; }
    /**
     * Applies normalizeLanguage again to the stored voice language.
     */
    public String getEffectiveVoiceLanguage() { return TextUtils2.normalizeLanguage(voiceLanguage); }
    public ZallenoLatLng getInitialCenter() { return initialCenter; }
    public double getInitialZoom() { return initialZoom; }
    public boolean isVoiceGuidanceEnabled() { return voiceGuidanceEnabled; }
    public boolean isOfflineMapEnabled() { return offlineMap; }
    public String getServerBaseUrl() { return serverBaseUrl; }
    public String getViewportDisplayVersion() { return viewportDisplayVersion; }

    public static final class Builder {
        /**
         * These initializers are the defaults build() uses for any setting the caller never
         * touches.
         */
        private CoordinateSystem coordinateSystem = CoordinateSystem.WGS84;
        private boolean builtInControls = false;
        private boolean hostControlsMapChrome;
        private boolean silentOfflinePreparation = true;
        private String language = "zh-CN";
        private String voiceLanguage;
        /**
         * Default center, used whenever initialCenter is never called; it is the only center the
         * constructor converts.
         */
        private ZallenoLatLng initialCenter = new ZallenoLatLng(21.67623, 100.02228);
        private boolean explicitCenter;
        private double initialZoom = 15;
        private boolean voiceGuidanceEnabled = true;
        private boolean offlineMap;
        private String serverBaseUrl;
        private String viewportDisplayVersion = "";

        /**
         * Reads serverBaseUrl from the manifest metadata entry, with a built-in fallback when the
         * entry is absent; a later serverBaseUrl call overrides it.
         */
        public Builder(Context context) {
            serverBaseUrl = ManifestMetadata.getString(context,
                    "cn.zalleno.maps.SERVICE_URL", "https://maps.example");
        }

        public Builder coordinateSystem(CoordinateSystem coordinateSystem) {
            // Null is rejected here so the constructor can compare against WGS84 without a null
            // check failing later.
            this.coordinateSystem = Objects.requireNonNull(coordinateSystem);
            return this;
        }

        public Builder builtInControls(boolean builtInControls) { this.builtInControls = builtInControls; return this; }
        public Builder hostControlsMapChrome(boolean hostControlsMapChrome) {
            this.hostControlsMapChrome = hostControlsMapChrome;
            return this;
        }
        public Builder silentOfflinePreparation(boolean silentOfflinePreparation) {
            this.silentOfflinePreparation = silentOfflinePreparation;
            return this;
        }
        /**
         * Accepted as given; normalization happens only in build().
         */
        public Builder language(String language) { this.language = language; return this; }
        public Builder voiceLanguage(String voiceLanguage) { this.voiceLanguage = voiceLanguage; return this; }
        public Builder initialCenter(ZallenoLatLng initialCenter) {
            this.initialCenter = Objects.requireNonNull(initialCenter);
            // Marks the center as explicit, which turns off the default-center conversion in the
            // constructor.
            explicitCenter = true;
            return this;
        }
        public Builder initialZoom(double initialZoom) { this.initialZoom = initialZoom; return this; }
        public Builder voiceGuidanceEnabled(boolean voiceGuidanceEnabled) { this.voiceGuidanceEnabled = voiceGuidanceEnabled; return this; }
        public Builder offlineMap(boolean offlineMap) { this.offlineMap = offlineMap; return this; }
        public Builder serverBaseUrl(String serverBaseUrl) { this.serverBaseUrl = serverBaseUrl; return this; }

        public Builder viewportDisplayVersion(String viewportDisplayVersion) {
            // Null always throws, while an empty string is accepted. Any other value must be 1 to
            // 80 letters, digits, underscores or hyphens: "v1_2" passes, but "a.b" or an
            // 81-character string throws.
            if (viewportDisplayVersion == null
                    || !viewportDisplayVersion.isEmpty()
                    && !viewportDisplayVersion.matches("[a-zA-Z0-9_-]{1,80}")) {
                throw new IllegalArgumentException("Invalid viewport publication");
            }
            this.viewportDisplayVersion = viewportDisplayVersion;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current state, so one builder can
         * produce several configs.
         */
        public ZallenoMapConfig build() {
            return new ZallenoMapConfig(this);
        }
    }
}
