package com.evtalor.widget.emojicon;

/**
 * The emoji panel, {@link EmojiconsFragment}, under the name some screens use.
 */
public class EmojiPanelFragment extends EmojiconsFragment {
}
