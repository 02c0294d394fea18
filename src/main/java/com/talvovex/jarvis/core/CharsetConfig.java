package com.talvovex.jarvis.core;

import java.nio.charset.Charset;

/**
 * The text encoding used for saved files, hashes and network bodies.
 */
public class CharsetConfig {
    public static final String CHARSET = "UTF-8";
    public static final String ENCODING = CHARSET;
    public static final String DEFAULT_CHARSET = CHARSET;
    public static final String hashCharset = CHARSET;
    public static final Charset charset = Charset.forName(CHARSET);
}
