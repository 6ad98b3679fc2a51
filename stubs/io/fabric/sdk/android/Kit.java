package io.fabric.sdk.android;

/**
 * Stand-in for a Fabric SDK kit (a component Fabric.with starts).
 */
public abstract class Kit {
}
