// Stand-in for com.commonsware.cwac.cam2.VideoTransaction (CWAC-Cam2, not served here).
package com.commonsware.cwac.cam2;

import java.io.File;

public class VideoTransaction {
    private final File outputPath;
    private final int quality;
    private final int sizeLimit;
    private final int durationLimit;

    private VideoTransaction(Builder builder) {
        outputPath = builder.outputPath;
        quality = builder.quality;
        sizeLimit = builder.sizeLimit;
        durationLimit = builder.durationLimit;
    }

    public File getOutputPath() {
        return outputPath;
    }

    public int getQuality() {
        return quality;
    }

    public int getSizeLimit() {
        return sizeLimit;
    }

    public int getDurationLimit() {
        return durationLimit;
    }

    public static class Builder {
        private File outputPath;
        private int quality = 1;
        private int sizeLimit;
        private int durationLimit;

        public Builder to(File outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public Builder quality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder sizeLimit(int sizeLimit) {
            this.sizeLimit = sizeLimit;
            return this;
        }

        public Builder durationLimit(int durationLimit) {
            this.durationLimit = durationLimit;
            return this;
        }

        public VideoTransaction build() {
            if (outputPath == null) {
                throw new IllegalStateException("You must specify an output path");
            }
            return new VideoTransaction(this);
        }
    }
}
