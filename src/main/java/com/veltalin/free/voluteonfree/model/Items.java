/*
 * Empty Serializable type that serves as the element type of YoutubeVideoItem's list.
 */
package com.veltalin.free.voluteonfree.model;

import java.io.Serializable;

public class Items implements Serializable {
}
