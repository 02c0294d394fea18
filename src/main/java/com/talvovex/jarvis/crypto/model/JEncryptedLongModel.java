package com.talvovex.jarvis.crypto.model;

/**
 * Stored fields of the matching secure value; they are serialised with it.
 */
public class JEncryptedLongModel {
    public long key;
    public long data;
    public long checker;
    public long key1;
    public long data1;
    public long checker1;
    public long key2;
    public long data2;
    public long checker2;
}
