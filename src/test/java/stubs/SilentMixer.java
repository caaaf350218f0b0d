/*
 * Serves one mixer through the javax.sound provider interface whose lines throw audio away. Each
 * getMixer and getLine call makes a new SilentLine, which acts as both the mixer and its source
 * line. A write counts the frames it carries and sleeps for their playing time, so frame and
 * microsecond positions advance at real speed for anything paced by them.
 */
package stubs;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the phone's speaker in the tests: a sound card that takes the audio and plays it
 * nowhere, so that MicroEmulator's MIDI player can start on a machine without one. It keeps
 * time as a real line would: a write takes as long as the audio it holds.
 */
public final class SilentMixer extends MixerProvider {

    /**
     * An anonymous subclass is needed because Mixer.Info's constructor is protected.
     */
    private static final Mixer.Info INFO = new Mixer.Info("Silent", "tests", "no sound card", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    /**
     * The info argument is ignored, and each call returns a new line with its own state.
     */
    public Mixer getMixer(Mixer.Info info) {
        return new SilentLine();
    }

    /** The mixer and its one kind of line. */
    static final class SilentLine implements Mixer, SourceDataLine {
        private final DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, null);
        /**
         * The default until open supplies a format is 44100 Hz, 16-bit stereo, so frames are 4
         * bytes.
         */
        private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        private boolean open;
        private boolean running;
        /**
         * The total of whole frames written; close does not reset it.
         */
        private long frames;

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] { lineInfo };
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            // SourceDataLine and its subtypes match, while a request for TargetDataLine or plain
            // Line does not.
            return SourceDataLine.class.isAssignableFrom(info.getLineClass());
        }

        public Line getLine(Line.Info info) {
            // A new line is returned for any info, even one isLineSupported rejects.
            return new SilentLine();
        }

        public int getMaxLines(Line.Info info) {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line[] getSourceLines() {
            return new Line[0];
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
        }

        public void unsynchronize(Line[] lines) {
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }

        /**
         * bufferSize is ignored; getBufferSize stays 8192.
         */
        public void open(AudioFormat format, int bufferSize) {
            this.format = format;
            open = true;
        }

        public void open(AudioFormat format) {
            open(format, getBufferSize());
        }

        public void open() {
            open = true;
        }

        public void close() {
            open = false;
            running = false;
        }

        public boolean isOpen() {
            return open;
        }

        public int write(byte[] b, int off, int len) {
            // The floor of 1 keeps a NOT_SPECIFIED (-1) or zero frame size from breaking the
            // division.
            int frameSize = Math.max(1, format.getFrameSize());
            frames += len / frameSize;
            try {
                // 8192 bytes in the default format are 2048 frames, and 2048000 / 44100 gives a 46
                // ms sleep; a partial frame adds no time.
                Thread.sleep((long) (1000L * (len / frameSize) / Math.max(1f, format.getFrameRate())));
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the write still reports every
                // byte as taken.
                Thread.currentThread().interrupt();
            }
            return len;
        }

        /**
         * Returns at once because each write has already waited out its audio.
         */
        public void drain() {
        }

        public void flush() {
        }

        public void start() {
            running = true;
        }

        public void stop() {
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean isActive() {
            return running;
        }

        public AudioFormat getFormat() {
            return format;
        }

        public int getBufferSize() {
            return 8192;
        }

        public int available() {
            // The whole buffer is always free, so the sleep in write is the only pacing.
            return getBufferSize();
        }

        public int getFramePosition() {
            return (int) frames;
        }

        public long getLongFramePosition() {
            return frames;
        }

        public long getMicrosecondPosition() {
            // 44100 frames at 44100 Hz give 1,000,000 microseconds.
            return (long) (frames * 1000000L / Math.max(1f, format.getFrameRate()));
        }

        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        public Line.Info getLineInfo() {
            return lineInfo;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type control) {
            return false;
        }

        public Control getControl(Control.Type control) {
            // Every control type throws, in line with isControlSupported answering false.
            throw new IllegalArgumentException("no controls");
        }

        /**
         * Listeners are dropped, so no open, start or stop events are ever sent.
         */
        public void addLineListener(LineListener listener) {
        }

        public void removeLineListener(LineListener listener) {
        }
    }
}
