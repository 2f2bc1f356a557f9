/*
 * Pairs page info with a list of Items; neither field has an accessor.
 */
package com.veltalin.free.voluteonfree.model;

import java.io.Serializable;
import java.util.List;

public class YoutubeVideoItem implements Serializable {
    private PlaylistPageInfo pageInfo;
    private List<Items> items;

}
