package com.quarodex.imaging.config;

import java.io.File;
import java.util.Map;

/**
 * Image processing settings. The retriable and failed folders are derived from the processing
 * folder, not configured separately.
 */
public class ImageProcessingConfig {

    /**
     * Subfolder names appended to the processing folder by the derived folder getters below.
     */
    private static final String RETRIABLE_SUFFIX = "RETRIABLE";
    private static final String FAILED_SUFFIX = "FAILED";
    /** Processing folder */
    private String folder;
    /** Amount of images to keep in an image line */
    private int imagePageBuffer = 50;

    /** Splitting classname */
    private String splittingClassname;
    /** Additional splitting class parameters map */
    private Map splittingParams;

    /** Cover page detection classname */
    private String coverClassname;
    /** Additional cover page detection parameters map */
    private Map coverParams;
    /** Should the cover page be deleted */
    private boolean coverDelete;

    public static void main(String[] args) {
    }

    /**
     * Getter for folder
     *
     * @return
     */
    public String getFolder() {
        return folder;
    }

    /**
     * Getter for imagePageBuffer
     *
     * @return
     */
    public int getImagePageBuffer() {
        return imagePageBuffer;
    }

    /**
     * Setter for imagePageBuffer
     *
     * @param imagePageBuffer
     */
    public void setImagePageBuffer(int imagePageBuffer) {
        // Config sets this only when the attribute is present; otherwise the field default of 50
        // stays.
        this.imagePageBuffer = imagePageBuffer;
    }

    /**
     * Setter for folder
     *
     * @param folder
     */
    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
     * Getter for retriableItemsFolder
     *
     * @return
     */
    public String getRetriableItemsFolder() {
        // With folder "/data/ipd" this gives "/data/ipd/RETRIABLE" on Unix. A folder that already
        // ends in a separator yields a doubled separator, such as "/data/ipd//RETRIABLE". A null
        // folder gives "null/RETRIABLE".
        return folder + File.separator + RETRIABLE_SUFFIX;
    }

    /**
     * Getter for failedItemsFolder
     *
     * @return
     */
    public String getFailedItemsFolder() {
        // Same derivation as the retriable folder, for example "/data/ipd" gives
        // "/data/ipd/FAILED".
        return folder + File.separator + FAILED_SUFFIX;
    }

    /**
     * Getter for splittingParams
     *
     * @return
     */
    public Map getSplittingParams() {
        return splittingParams;
    }

    /**
     * Setter for splittingParams
     *
     * @param splittingParams
     */
    public void setSplittingParams(Map splittingParams) {
        this.splittingParams = splittingParams;
    }

    /**
     * Setter for splittingClassname
     *
     * @param splittingClassname
     */
    public void setSplittingClassname(String splittingClassname) {
        this.splittingClassname = splittingClassname;
    }

    /**
     * Getter for splittingClassname
     *
     * @return
     */
    public String getSplittingClassname() {
        return splittingClassname;
    }

    /**
     * Includes only the folder and splitting settings; the page buffer and cover settings are left
     * out.
     */
    public String toString() {
        return this.getClass().getName()
                + "@" + folder
                + ", " + this.splittingClassname
                + ", " + this.splittingParams;
    }

    /**
     * Setter for coverClassname
     *
     * @param coverClassname
     */
    public void setCoverClassname(String coverClassname) {
        this.coverClassname = coverClassname;
    }

    /**
     * Getter for coverClassname
     *
     * @return
     */
    public String getCoverClassname() {
        return coverClassname;
    }

    /**
     * Setter for coverParams
     *
     * @param coverParams
     */
    public void setCoverParams(Map coverParams) {
        this.coverParams = coverParams;
    }

    /**
     * Getter for coverParams
     *
     * @return
     */
    public Map getCoverParams() {
        return coverParams;
    }

    /**
     * Setter for coverDelete
     *
     * @param coverDelete
     */
    public void setCoverDelete(boolean coverDelete) {
        this.coverDelete = coverDelete;
    }

    /**
     * Getter for coverDelete
     *
     * @return
     */
    public boolean isCoverDelete() {
        return coverDelete;
    }
}
