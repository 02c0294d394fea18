package com.talvovex.jarvis.crypto.model;

/**
 * Stored fields of the matching secure value; they are serialised with it.
 */
public class JEncryptedIntegerModel {
    public int key;
    public int data;
    public int checker;
    public int key1;
    public int data1;
    public int checker1;
    public int key2;
    public int data2;
    public int checker2;
}
