/*
 * Serializable holder of anchor post fields, all strings except the integer comment count.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;

public class AnchorAct implements Serializable{
	public String AnchorName ;
	public String AnchorContentImg ;
	public String AnchorPic ;
	public String AnchorPublishTime;
	public String AnchorContent;
	public int CommentNumber;
}
