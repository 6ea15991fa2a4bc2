package com.evtalor.widget.emojicon;

/**
 * The emoji panel, {@link EmojiconsFragment}, under the name the comment dialog uses.
 */
public class EmojiconPanelFragment extends EmojiconsFragment {
}
