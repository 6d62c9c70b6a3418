package com.jaiselrahman.filepicker.config;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the file picker's options that FileManager builds: which kinds of file
 * FilePickerActivity lists. Permission check, capture and the selection limit are accepted and
 * not used: the stand-in has no capture and returns one file.
 */
public class Configurations implements Serializable {

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIOS = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");

    private boolean showImages, showAudios, showVideos, showFiles, skipZeroSizeFiles;
    private String[] suffixes = new String[0];

    public static class Builder {

        private final Configurations configs = new Configurations();

        public Builder setCheckPermission(boolean checkPermission) {
            return this;
        }

        public Builder enableImageCapture(boolean enable) {
            return this;
        }

        public Builder enableVideoCapture(boolean enable) {
            return this;
        }

        public Builder setMaxSelection(int maxSelection) {
            return this;
        }

        public Builder setShowImages(boolean show) {
            configs.showImages = show;
            return this;
        }

        public Builder setShowAudios(boolean show) {
            configs.showAudios = show;
            return this;
        }

        public Builder setShowVideos(boolean show) {
            configs.showVideos = show;
            return this;
        }

        public Builder setShowFiles(boolean show) {
            configs.showFiles = show;
            return this;
        }

        public Builder setSuffixes(String... suffixes) {
            configs.suffixes = suffixes;
            return this;
        }

        public Builder setSkipZeroSizeFiles(boolean skip) {
            configs.skipZeroSizeFiles = skip;
            return this;
        }

        public Configurations build() {
            return configs;
        }
    }

    /**
     * Whether the picker lists this file: images, audio and video by extension, other files by
     * the suffixes (any file when none are given).
     */
    public boolean accepts(File file) {
        if (skipZeroSizeFiles && file.length() == 0)
            return false;
        String name = file.getName().toLowerCase();
        String extension = name.substring(name.lastIndexOf('.') + 1);
        if ((showImages && IMAGES.contains(extension)) || (showAudios && AUDIOS.contains(extension))
                || (showVideos && VIDEOS.contains(extension)))
            return true;
        if (!showFiles)
            return false;
        for (String suffix : suffixes) {
            if (name.endsWith("." + suffix.toLowerCase()))
                return true;
        }
        return suffixes.length == 0;
    }
}
