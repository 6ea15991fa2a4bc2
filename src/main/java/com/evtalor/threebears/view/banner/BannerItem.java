package com.evtalor.threebears.view.banner;

import com.evtalor.threebears.model.LinkItem;

/**
 * An entry of a {@link BannerLayout}: the LinkItem fields (image, title, link ...) that the banner
 * shows and navigates to on a click.
 */
public class BannerItem extends LinkItem {
}
