package model;

/**
 * One pack in the store: thumb is the pack's zip, url its icon.
 */
public class StickerItem {

    public String thumb;
    public String url;

    public StickerItem(String thumb, String url) {
        this.thumb = thumb;
        this.url = url;
    }
}
