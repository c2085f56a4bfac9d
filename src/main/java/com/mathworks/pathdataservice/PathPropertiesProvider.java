/*
 * Wraps the address-bar plugin manager for this service: it renders a location's icon into a
 * base64 GIF data URI, looks up friendly names for a path, lists custom roots and decides whether
 * a path lies under an enabled custom root. Every method is static; the singleton from getInstance
 * only gives callers an object to call through.
 */
package com.mathworks.pathdataservice;

import com.mathworks.addressbar_api.AddressBarAPI;
import com.mathworks.addressbar_api.AddressBarPluginManager;
import com.mathworks.util.Log;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.xml.bind.DatatypeConverter;

public class PathPropertiesProvider {
    private static final PathPropertiesProvider sInstance = new PathPropertiesProvider();

    public static PathPropertiesProvider getInstance() {
        return sInstance;
    }

    /**
     * The icon is painted into an ARGB image of the icon's size, encoded as GIF bytes and prefixed
     * to form a data URI string.
     */
    public static String getLocationIcon(final String path, final boolean useSubFolderAPI) {
        final Icon icon = AddressBarPluginManager.getInstance().getLocationIcon(Paths.get(path), useSubFolderAPI);
        final BufferedImage img = getBufferedImage(icon);
        return convertImageToDataUri(img);
    }

    public static HashMap<String, String> getFriendlyNameLocation(final String path) {
        HashMap<String, String> friendlyNameLocation = new HashMap<>();
        try{
            // Paths.get throws InvalidPathException for a malformed string, which leaves the empty
            // map as the result.
            friendlyNameLocation = AddressBarPluginManager.getInstance().getFriendlyNameLocation(Paths.get(path));
        } catch (InvalidPathException exception){
            // an invalid path yields an empty map
        }
        return friendlyNameLocation;
    }

    private static String convertImageToDataUri(final BufferedImage iconFile) {
        final byte[] bytes = getBytesFrom(iconFile);
        final String dataUriPrefix = "data:image/gif;base64,";
        return dataUriPrefix + DatatypeConverter.printBase64Binary(bytes);
    }

    private static BufferedImage getBufferedImage(final Icon icon) {
        // The BufferedImage constructor throws IllegalArgumentException when the icon's width or
        // height is zero or negative.
        BufferedImage bufferedImage = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = bufferedImage.createGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
        return bufferedImage;
    }

    private static byte[] getBytesFrom(final BufferedImage bufferedImage) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            // If writing fails the exception is logged and whatever bytes were written, possibly
            // none, are returned, giving a data URI with a short or empty payload.
            ImageIO.write(bufferedImage, "gif", byteArrayOutputStream);
        } catch (IOException e) {
            Log.logException(e);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Normalizing removes "." and ".." parts, and Path.startsWith compares whole name elements:
     * with an enabled root "/data", "/data/x/../y" becomes "/data/y" and is accessible,
     * "/data/../etc" becomes "/etc" and is not, and "/database" does not match. Disabled roots are
     * skipped, and no roots means false.
     */
    public static boolean isAccessiblePath(final Path path){
        boolean accessible = false;
        final Path normalizedPath = path.normalize();
        final Collection<AddressBarAPI> customRoots = AddressBarPluginManager.getInstance().getCustomRoots();
        for(AddressBarAPI plugin:customRoots){
            if(plugin.isEnabled()){
                if(normalizedPath.startsWith(plugin.getLocation())) {
                    accessible = true;
                    break;
                }
            }
        }
        return accessible;
    }

    public static Collection<AddressBarAPI> getCustomRoots() {
        return AddressBarPluginManager.getInstance().getCustomRoots();
    }
}
