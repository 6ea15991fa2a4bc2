/*
 * Invite-friend entry: link data from LinkItem plus a share image and a share link.
 */
package com.evtalor.threebears.model;

public class InViteFriend extends LinkItem{
    public String share_image ;
    public String share_link ;
}
