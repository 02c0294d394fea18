package com.talvovex.jarvis.crypto.model;

/**
 * Stored fields of the matching secure value; they are serialised with it.
 */
public class JEncryptedFloatModel {
    public int key;
    public float data;
    public int checker;
}
