/*
 * Common base for companion and icon resources, exposing each one's content as a single string.
 */
package com.renlarix.vast.player.model.vo;

public abstract class VastBaseResource {

    public abstract String getContent();

}
