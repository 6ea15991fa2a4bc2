/*
 * Serializable joined item whose counts are kept as Strings, with a gallery ArrayList and a nested
 * Comment reply.
 */
package com.evtalor.threebears.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TypeAct implements Serializable{

	public String id;
	public String uid;
	public String title;
	public String intro;
	public String image;
	public String nickname;
	public String join_num;
	public String video_num;
	public String duration;
    public ArrayList<String> gallery;
    public Comment reply;

}
