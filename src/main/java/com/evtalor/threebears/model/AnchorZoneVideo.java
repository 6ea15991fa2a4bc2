/*
 * Wraps one public list of LatestVideo entries, which is null until assigned.
 */
package com.evtalor.threebears.model;

import java.util.List;

public class AnchorZoneVideo {

	public List<LatestVideo> last_videos;

}
