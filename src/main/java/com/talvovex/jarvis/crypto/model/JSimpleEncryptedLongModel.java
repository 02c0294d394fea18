package com.talvovex.jarvis.crypto.model;

/**
 * Stored fields of the matching secure value; they are serialised with it.
 */
public class JSimpleEncryptedLongModel {
    public long key;
    public long data;
}
