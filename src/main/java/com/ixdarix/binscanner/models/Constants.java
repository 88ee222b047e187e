/*
 * Holds a single shared string constant, container_name.
 */
package com.ixdarix.binscanner.models;

public class Constants {
    public final static String CONTAINER_NAME = "container_name";
}
