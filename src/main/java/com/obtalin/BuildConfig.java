package com.obtalin;

public final class BuildConfig {

    public final static String[] LOGIN_METHODS = {"Facebook", "Line", "WeChat", "Account"};
}
