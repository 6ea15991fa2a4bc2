package com.evtalor.threebears.util;

import com.evtalor.threebears.model.Anchor;

import java.util.Comparator;

public class AnchorComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		Anchor newLHS=(Anchor)lhs;
		Anchor newRHS=(Anchor)rhs;
		return compareAnchors(newLHS,newRHS);
	}

	public int compareAnchors(Anchor left, Anchor right){
		int result = -1;
		// Equal names give 0. Otherwise earlier branches win: left "@" or right "荐" gives -1. Only
		// right "#" can reach the third branch. A result of 2 simply means greater.
		if(left.anchor_first_name.equals(right.anchor_first_name)){
			result = 0;
		}else if(left.anchor_first_name.equals("@") || right.anchor_first_name.equals("荐")){
			//左边为@开头直接排序
			result = -1;
		}else if(left.anchor_first_name.equals("荐") || right.anchor_first_name.equals("@")){
			//右边为@开头直接排序
			result = 2;
		}else if(left.anchor_first_name.equals("@") || right.anchor_first_name.equals("#")){
			result = -1;
		}else if(left.anchor_first_name.equals("#") || right.anchor_first_name.equals("@")){
			result = 1;
		}else{	//左右都不为@或荐，正常排序
			result = left.anchor_first_name.compareTo(right.anchor_first_name);
		}
		return result;
	}


}
