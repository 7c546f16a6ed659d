package com.selravo.coder.lazy.loader.lib;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
    }
}
