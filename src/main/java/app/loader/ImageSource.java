package app.loader;

/**
 * Where an ImageTask's image was read from.
 */
public enum ImageSource {
    MEMORY, DISK, NETWORK
}
