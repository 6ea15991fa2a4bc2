/*
 * Holds the API base address in a public field that other code can read or replace at run time.
 */
package com.evtalor.threebears.system;

import com.evtalor.framework.frame.FrameworkComponent;

/**
 * 接口地址
 * baseUrl ends with "/", so "Module/action" can be appended to it directly.
 */
public class ApiSystem extends FrameworkComponent {

    public String baseUrl = "https://api.example/Api/";
}
