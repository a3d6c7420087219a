package com.pelnelio.customizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.RGB;

/**
 * This class contains constant/settings that enhance the application UI (such
 * as background color, etc.).
 * 
 */
public final class UIConstants {
    
    /**
     * Button 'push-button' has an extra 2 pixels over Windows/GTK platforms so
     * use this constant to notify UI when Button text should be lifted 1 pixel
     * on OSX platforms.
     */
    public static final int BUTTON_PUSH_VALIGN_OSX = 2;
    
    /**
     * Customizer plug-in identifier ({@value} ).
     */
    public static final String PLUGIN_ID = "com.pelnelio.customizer";
    
    /**
     * Background color when a Property has changed.
     */
    public static final RGB RGB_CHANGED_BG = new RGB(255, 255, 0);
    
    /**
     * Background color when a Property value has been successfully
     * written to the device.
     */
    public static final RGB RGB_SUCCESS_BG = new RGB(0, 255, 0);
    
    /**
     * Background color when a Property value fails to write to the
     * device.
     */
    public static final RGB RGB_ERROR_BG = new RGB(242, 89, 85);
    
    /**
     * @return {@code true} if current platform uses the Cocoa/OS X GUI.
     */
    public static boolean isWsCocoa() {
        // The constant comes first, so a null windowing-system value gives false instead of
        // throwing. This check decides Command versus Control accelerators and whether File gets
        // an Exit item.
        return Platform.WS_COCOA.equals(Platform.getWS());
    }
    
    /**
     * @return {@code true} if current platform is "win32".
     */
    public static boolean isWsWindows() {
        // The same null-tolerant comparison, against the "win32" windowing-system name.
        return Platform.WS_WIN32.equals(Platform.getWS());
    }
}
