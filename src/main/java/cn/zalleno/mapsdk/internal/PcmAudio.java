package cn.zalleno.mapsdk.internal;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/** 16-bit PCM audio read from a RIFF/WAVE file. */
public final class PcmAudio {
    public int sampleRate;
    public int channelCount;
    public int frameCount;
    /** Little-endian 16-bit samples, channels interleaved. */
    public byte[] data;

    /** Clips bundled as assets are 16-bit mono at 16 kHz, the format GeoMath.encodeWav writes. */
    static final int CLIP_SAMPLE_RATE = 16_000;

    public static PcmAudio parse(byte[] file) throws IOException {
        ByteBuffer in = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        if (!isWav(file)) throw new IOException("Not a RIFF/WAVE file");
        PcmAudio audio = new PcmAudio();
        int bits = 0;
        int pos = 12;
        while (pos + 8 <= file.length) {
            String id = new String(file, pos, 4, java.nio.charset.StandardCharsets.US_ASCII);
            int size = in.getInt(pos + 4);
            int start = pos + 8;
            if ("fmt ".equals(id) && size >= 16) {
                if (in.getShort(start) != 1) throw new IOException("WAV is not PCM");
                audio.channelCount = in.getShort(start + 2);
                audio.sampleRate = in.getInt(start + 4);
                bits = in.getShort(start + 14);
            } else if ("data".equals(id)) {
                // A streaming writer may leave the size unset; the data then runs to the end.
                int end = size <= 0 || start + size > file.length ? file.length : start + size;
                audio.data = Arrays.copyOfRange(file, start, end);
                break;
            }
            pos = start + size + (size & 1);
            if (size < 0) break;
        }
        if (bits != 16 || audio.channelCount < 1 || audio.sampleRate <= 0 || audio.data == null) {
            throw new IOException("Unsupported WAV: 16-bit PCM expected");
        }
        audio.frameCount = audio.data.length / (2 * audio.channelCount);
        return audio;
    }

    /**
     * Mends the RIFF and data sizes a streaming TTS writer leaves unset (0 or -1) or too large, so
     * every player reads the whole clip. Returns the same array when nothing needs mending (or it is no WAV).
     */
    public static byte[] sanitize(byte[] raw) {
        if (!isWav(raw)) return raw;
        ByteBuffer in = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        int pos = 12;
        while (pos + 8 <= raw.length) {
            int size = in.getInt(pos + 4);
            if (raw[pos] == 'd' && raw[pos + 1] == 'a' && raw[pos + 2] == 't' && raw[pos + 3] == 'a') {
                int actual = raw.length - pos - 8;
                int riff = in.getInt(4);
                boolean dataBad = size <= 0 || size > actual;
                boolean riffBad = riff <= 0 || riff > raw.length - 8;
                if (!dataBad && !riffBad) return raw;
                byte[] out = raw.clone();
                ByteBuffer fix = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
                if (riffBad) fix.putInt(4, out.length - 8);
                if (dataBad) fix.putInt(pos + 4, actual);
                return out;
            }
            if (size < 0) return raw;
            pos += 8 + size + (size & 1);
        }
        return raw;
    }

    /** The samples of one bundled clip: a 16 kHz mono WAV, or bare 16-bit little-endian PCM. */
    public static short[] fromBytes(byte[] clip) throws IOException {
        byte[] pcm = clip;
        if (isWav(clip)) {
            PcmAudio audio = parse(clip);
            if (audio.sampleRate != CLIP_SAMPLE_RATE || audio.channelCount != 1) {
                throw new IOException("Bundled clips must be 16 kHz mono");
            }
            pcm = audio.data;
        }
        short[] samples = new short[pcm.length / 2];
        ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
        return samples;
    }

    private static boolean isWav(byte[] b) {
        return b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'A' && b[10] == 'V' && b[11] == 'E';
    }
}
