package com.evtalor.threebears;

/**
 * 项目自定义View的资源表,类似R,集中存放各View读取的styleable属性数组
 */
public class AppResources {

    /**
     * 自定义View的styleable属性数组。数组中的位置就是调用方读取TypedArray时用的下标,
     * 顺序不能改变。
     */
    public static class BannerStyleables {

        /**
         * WheelView: 0 选中项背景, 1 是否画分割线
         */
        public static final int[] wheel = {
                R.attr.selectionDrawable,
                R.attr.dividerLines
        };

        /**
         * PointImageView: 0 marginTop, 1 marginRight, 2 圆点颜色, 3 圆点半径, 4 是否显示圆点
         */
        public static final int[] PointImageView = {
                R.attr.marginTop,
                R.attr.marginRight,
                R.attr.pointColor,
                R.attr.radius,
                R.attr.showPoint
        };

        /**
         * BannerLayout: 0 选中颜色, 1 未选中颜色, 2 指示器高度, 3 选中宽度, 4 未选中高度,
         * 5 未选中宽度, 6 指示器内边距, 7 指示器外边距, 8 自动滚动间隔, 9 滚动时长, 10 是否自动播放
         */
        public static final int[] BannerLayoutStyle = {
                R.attr.selectedColor,
                R.attr.normalColor,
                R.attr.indicatorHeight,
                R.attr.selectedWidth,
                R.attr.normalHeight,
                R.attr.normalWidth,
                R.attr.indicatorPadding,
                R.attr.indicatorMargin,
                R.attr.autoScrollInterval,
                R.attr.scrollDuration,
                R.attr.autoPlay
        };

        /**
         * FlowLayoutView: 0 水平间距, 1 垂直间距
         */
        public static final int[] FlowLayoutView = {
                R.attr.horizontalSpacing,
                R.attr.verticalSpacing
        };
    }
}
