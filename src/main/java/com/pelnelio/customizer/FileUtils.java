/*
 * Resolves the platform configuration location to a local directory, creating the directory when
 * it is missing.
 */
package com.pelnelio.customizer;

import java.io.File;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public final class FileUtils {
    public static File getConfigLocation() throws Exception {
        Location configLoc = Platform.getConfigurationLocation();
        if (configLoc == null) { throw new IllegalStateException("No configuration location"); }
        URL configUrl = configLoc.getURL();
        // Drops the scheme prefix and rebuilds a file URI with the multi-argument constructor,
        // which quotes characters such as spaces, e.g. file:/C:/My Cfg/ keeps the path /C:/My
        // Cfg/.
        String path = configUrl.toString().substring("file:".length());
        URI configUri = new URI("file", // Scheme
                "", // Authority
                path, // Path
                null); // Query
        File result = new File(configUri);
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }
    
    private FileUtils() {
        super();
    }
}
