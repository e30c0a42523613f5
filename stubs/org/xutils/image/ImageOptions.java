/*
 * Holds a target size and a circular flag; Builder fills one instance and returns that same
 * instance.
 */
package org.xutils.image;

/** Stand-in for xUtils3's org.xutils.image.ImageOptions: target size and circular crop. */
public class ImageOptions {
    private int width;
    private int height;
    private boolean circular;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isCircular() {
        return circular;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public Builder setCircular(boolean circular) {
            options.circular = circular;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
