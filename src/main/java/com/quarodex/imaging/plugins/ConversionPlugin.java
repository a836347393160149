package com.quarodex.imaging.plugins;

import com.quarodex.imaging.Document;
import com.quarodex.imaging.config.ImageConversionPluginConfig;

/**
 * The base interface for extending the applications ability to convert between image formats
 */
public interface ConversionPlugin {

    void init(ImageConversionPluginConfig config);
    /**
     * convert declares no checked exception, so failures can only surface as unchecked exceptions.
     */
    void convert(Document doc, String sourcePath, String destinationPath);

}
