// A small replacement for outside code: the foundation's string helpers.
package com.brimemex.foundation;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class _NSStringUtilities {

    /** The UTF-8 text at a URL (a file, or a resource in a jar). */
    public static String stringFromPathURL(URL url) {
        try (InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
