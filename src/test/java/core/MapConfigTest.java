/*
 * Robolectric tests of the map configuration builder, which reads manifest meta-data through the
 * application context and applies defaults and validation. They cover where the server address
 * comes from and when the default initial centre is converted. They also cover the viewport
 * display version rule and how language codes are shortened.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import cn.zalleno.mapsdk.api.ZallenoLatLng;
import cn.zalleno.mapsdk.api.ZallenoMapConfig;
import common.CoordinatePair;
import common.CoordinateSystem;
import geo.CoordinateConverter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.TestSdk;

@RunWith(RobolectricTestRunner.class)
public class MapConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverAddressComesFromManifestMetaData() {
        // TestSdk.putMeta sets the manifest value that the builder reads at build time.
        TestSdk.putMeta("cn.zalleno.maps.SERVICE_URL", "http://127.0.0.1:18080");
        assertEquals("http://127.0.0.1:18080", new ZallenoMapConfig.Builder(context).build().getServerBaseUrl());
    }

    @Test
    public void defaultCentreIsConvertedOnlyWhenNotWgs84AndNotExplicit() {
        ZallenoLatLng wgs = new ZallenoMapConfig.Builder(context).build().getInitialCenter();
        assertEquals(21.67623, wgs.getLatitude(), 0);
        // With GCJ-02 chosen, the default centre is converted from WGS84. It must match
        // CoordinateConverter exactly and move by more than 1e-4 degrees.
        ZallenoLatLng gcj = new ZallenoMapConfig.Builder(context).coordinateSystem(CoordinateSystem.GCJ02)
                .build().getInitialCenter();
        CoordinatePair expected = CoordinateConverter.fromWgs84(21.67623, 100.02228);
        assertEquals(expected.longitude, gcj.getLongitude(), 0);
        assertNotEquals(100.02228, gcj.getLongitude(), 1e-4);
        // An explicit centre is taken as already in the chosen system and is not converted.
        ZallenoLatLng explicit = new ZallenoMapConfig.Builder(context).coordinateSystem(CoordinateSystem.GCJ02)
                .initialCenter(new ZallenoLatLng(21.67623, 100.02228)).build().getInitialCenter();
        assertEquals(100.02228, explicit.getLongitude(), 0);
    }

    @Test
    public void viewportVersionRule() {
        ZallenoMapConfig.Builder builder = new ZallenoMapConfig.Builder(context);
        assertEquals("v2_main", builder.viewportDisplayVersion("v2_main").build().getViewportDisplayVersion());
        // An empty version is allowed, while null, a dot and an 81-character string are not.
        assertEquals("", builder.viewportDisplayVersion("").build().getViewportDisplayVersion());
        StringBuilder tooLong = new StringBuilder();
        for (int i = 0; i < 81; i++) tooLong.append('a');
        // The same builder is reused, since each bad value throws before anything is built.
        for (String bad : new String[] {null, "v2.1", tooLong.toString()}) {
            try {
                builder.viewportDisplayVersion(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void voiceLanguageFallsBackToTheMainLanguage() {
        ZallenoMapConfig config = new ZallenoMapConfig.Builder(context).language("en-US").build();
        // en-US is cut to en, and the voice language, left unset, takes that value.
        assertEquals("en", config.getLanguage());
        assertEquals("en", config.getEffectiveVoiceLanguage());
        // An explicit voice language is kept separate from the main one and cut the same way.
        assertEquals("my", new ZallenoMapConfig.Builder(context).language("en-US").voiceLanguage("my-MM")
                .build().getVoiceLanguage());
    }
}
